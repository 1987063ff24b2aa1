/*
 * Hosts the CPA goal web page in a full-screen web view and routes the outcome to a listener
 * handed over through the launching intent. onCreate first pulls the listener out of the intent,
 * then sets up the shared CPA manager and the web view. It then asks the manager for the goal URL
 * and loads it behind a login redirect with the SDK's headers. Any CPAException on that path is
 * logged, reported to the listener when there is one, and closes the screen.
 */
package com.nhn.android.appstore.iap.cpa;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.nhn.mgc.cpa.CPACommonEventListener;
import com.nhn.mgc.cpa.CPACommonManager;
import com.nhn.mgc.cpa.CPASDKErrorType;
import com.nhn.mgc.cpa.CPASDKInfo;
import com.nhn.mgc.cpa.common.config.CPAConfig;
import com.nhn.mgc.cpa.common.exception.CPAException;
import com.nhn.mgc.cpa.common.exception.CPASDKException;

public class NIAPCPAActivity extends Activity {

    private static final String INAPP_SDK = "INAPP";

    private NIAPCPAWebView mWebView = null;
    private CPACommonEventListener commonCpaGoalListener = null;
    private CPACommonManager cpaManager;
    private String appCode;

    /**
     * Gives null if the intent carries no bridge, as after the process was restarted.
     */
    private CPACommonEventListener extractEventListenerFromBridge() {
        NIAPCPAActivityEventListenerBridge eventListenerBridge = getIntent().getParcelableExtra(NIAPCPAActivityEventListenerBridge.EVENT_LISTENER_BRIDGE_KEY);
        return eventListenerBridge == null ? null : eventListenerBridge.getEventListener();
    }

    /**
     * Needs cpaManager and mWebView, which initWebViewAndSetEventListener sets, so it must run
     * second. When the manager returns no goal URL, it stops with a CPASDKException before the SDK
     * info is set up.
     */
    private void initCPAGoal() throws CPAException {
        appCode = getIntent().getStringExtra("appCode");
        String url = cpaManager.getCPAGoalUrlAccordingToLogin();

        if (url.equals(""))
            throw new CPASDKException(CPASDKErrorType.INVALID_PARAMETERS, "InAppCpaActivity event listener is null!");

        CPASDKInfo.initialize(appCode, INAPP_SDK);
        mWebView.loadUrl(getCPAGoalUrl(url), CPASDKInfo.getWebViewHeaderMap(url));
    }

    private void initWebViewAndSetEventListener() throws CPAException {
        commonCpaGoalListener = extractEventListenerFromBridge();
        if (commonCpaGoalListener == null)
            throw new CPASDKException(CPASDKErrorType.SDK_PROCESSING_ERROR, "InAppCpaActivity event listener is null!");

        // Registers a fresh NIAPCPACommonImpl with the manager before getInstance is read.
        CPACommonManager.initialize(new NIAPCPACommonImpl());
        cpaManager = CPACommonManager.getInstance();

        mWebView = new NIAPCPAWebView(NIAPCPAActivity.this, commonCpaGoalListener);
        mWebView.setVisibility(View.VISIBLE);
        setContentView(mWebView);
    }

    /**
     * Joins the login page address, the configured web host and the goal path as given, with no
     * encoding; a path such as /goal becomes login address + host + /goal.
     */
    public String getCPAGoalUrl(String cpaUrl) {
        return "https://nid.naver.com/nidlogin.login?svctype=262144&url=" + CPAConfig.getInstance().getWebHost() + cpaUrl;
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        try {
            initWebViewAndSetEventListener();
            initCPAGoal();
        } catch (CPAException e) {
            Log.e("InAppCpaActivity", "InAppCpaActivity onCreate() error has occured!", e);
            // the listener itself may be missing when extraction failed
            if (commonCpaGoalListener != null) {
                commonCpaGoalListener.onError(e.toErrorResult());
            }
            finish();
        }
    }
}
