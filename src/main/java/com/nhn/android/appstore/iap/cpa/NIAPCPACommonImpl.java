/*
 * Supplies the CPA SDK's common callbacks for web views. One is a redirect check that reloads the
 * page at the manager's redirect URL; another reports the user as logged in. The web view's client
 * reaches this code through the lazily built shared instance.
 */
package com.nhn.android.appstore.iap.cpa;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.nhn.mgc.cpa.CPACommonEventListener;
import com.nhn.mgc.cpa.CPACommonInterface;
import com.nhn.mgc.cpa.CPACommonManager;
import com.nhn.mgc.cpa.CPASDKInfo;

public class NIAPCPACommonImpl implements CPACommonInterface {

    private static final String BY_PASS = "byPass";
    public static final String REDIRECT_CPA = "redirectCPA";
    private static NIAPCPACommonImpl instance;


    public static NIAPCPACommonImpl getInstance() {
        synchronized (NIAPCPACommonImpl.class) {
            if (instance == null) {
                instance = new NIAPCPACommonImpl();
            }

            return instance;
        }
    }

    @Override
    public String isRedirectCPAPutHeader(Activity mActivity, WebView view, String url) throws Exception {
        // A non-empty result means the URL maps to a CPA redirect. The view then loads that URL
        // with SDK headers, and the caller must stop its own load when it gets REDIRECT_CPA.
        String checkUrlOfRedirectedCPA = CPACommonManager.getInstance().getUrlAccordingToCpaWebUrl(url);
        if (!TextUtils.isEmpty(checkUrlOfRedirectedCPA)) {
            view.loadUrl(checkUrlOfRedirectedCPA, CPASDKInfo.getWebViewHeaderMap(checkUrlOfRedirectedCPA));
            return REDIRECT_CPA;
        }
        return BY_PASS;
    }

    @Override
    public boolean islogin() {
        return true;
    }

    @Override
    public void doLogin(CPACommonEventListener eventListener) {
    }

}
