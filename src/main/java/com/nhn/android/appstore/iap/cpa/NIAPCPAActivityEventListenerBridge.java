package com.nhn.android.appstore.iap.cpa;

import android.os.Parcel;
import android.os.Parcelable;

import com.nhn.mgc.cpa.CPACommonEventListener;

/**
 * Carries a listener object in an intent extra. Nothing is written to the parcel, so reading it
 * back returns the bridge built most recently in this process, not the one sent.
 */
public class NIAPCPAActivityEventListenerBridge implements Parcelable {

    public static final String EVENT_LISTENER_BRIDGE_KEY = "EVENT_LISTENER_BRIDGE";

    private CPACommonEventListener eventListener;
    private static NIAPCPAActivityEventListenerBridge object;

    public NIAPCPAActivityEventListenerBridge(CPACommonEventListener eventListener) {
        // Each new bridge replaces the static one, so a second request started before the first is
        // read hands the first screen the second listener.
        object = this;
        this.eventListener = eventListener;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CPACommonEventListener getEventListener() {
        return this.eventListener;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Parcelable.Creator<NIAPCPAActivityEventListenerBridge> CREATOR = new Parcelable.Creator<NIAPCPAActivityEventListenerBridge>() {
        @Override
        public NIAPCPAActivityEventListenerBridge createFromParcel(Parcel source) {
            // Reads nothing from source and relies only on the static field.
            return object;
        }

        @Override
        public NIAPCPAActivityEventListenerBridge[] newArray(int size) {
            return new NIAPCPAActivityEventListenerBridge[size];
        }
    };

}
