/*
 * Holds one process-wide Google Analytics tracker in static fields and reports Google login
 * failures through it. init must run before anything is sent. It creates the StatusUtils first
 * because initGA reads the device ID from it for the client ID, and it builds the tracker only
 * once. Until init has run, the send and dispatch methods do nothing.
 */
package com.galtevel.auth.common;

import android.content.Context;

import com.galtevel.auth.version.SDK;
import com.galtevel.core.common.StatusUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AuthLogSender {

    private static final String GA_TRACKER_ID = "UA-00000000-0";

    private static GoogleAnalytics mGoogleAnalytics;
    private static Tracker mTracker;
    private static StatusUtils mStatusUtils;

    public static void dispatchLocalHits(){
        if(mGoogleAnalytics != null){
            mGoogleAnalytics.dispatchLocalHits();
        }
    }

    public static GoogleAnalytics getGoogleAnalytics() {
        return mGoogleAnalytics;
    }

    public static Tracker getTracker(){
        return mTracker;
    }

    public static void init(Context context){
        if(mStatusUtils == null) mStatusUtils = new StatusUtils(context);
        if(mTracker == null) initGA(context);
    }

    private static void initGA(Context context){

        mGoogleAnalytics = GoogleAnalytics.getInstance(context);
        mTracker = mGoogleAnalytics.newTracker(GA_TRACKER_ID);
        // The version reads as the app version, then _sdk, then SDK.VERSION; app version 1.2 with
        // SDK 3 gives 1.2_sdk3.
        mTracker.setAppVersion(AuthCommon.getAppVersion(context) + "_sdk" + SDK.VERSION);
        mTracker.setClientId(mStatusUtils.getDeviceID());
        mTracker.enableExceptionReporting(true);
        mTracker.enableAutoActivityTracking(true);
    }

    public static void sendGoogleLoginFail(int googleCode){
        if (mTracker != null){
            mTracker.send(new HitBuilders.ExceptionBuilder()
                    .setFatal(true)
                    .setDescription("FailGoogleLoginCode : " + googleCode).build());
        }
    }

    /**
     * Sends the failure hit and then dispatches queued hits at once, rather than waiting for the
     * next scheduled dispatch.
     */
    public static void sendGoogleLoginFailAndHits(int googleCode){
        sendGoogleLoginFail(googleCode);
        dispatchLocalHits();
    }
}
