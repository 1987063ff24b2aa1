/*
 * Shows CPA pages with JavaScript on and decides, for each link followed, whether the CPA SDK or
 * the web view handles it. Links are checked first for a CPA redirect, then for the web-to-app
 * result scheme. A goal result from that scheme is passed to the SDK manager together with an
 * inner listener. That inner listener may show a toast, forwards the result to the caller's
 * listener and closes the host activity.
 */
package com.nhn.android.appstore.iap.cpa;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.nhn.mgc.cpa.CPACommonEventListener;
import com.nhn.mgc.cpa.CPACommonManager;
import com.nhn.mgc.cpa.CPAResultTypeCode;
import com.nhn.mgc.cpa.CPASDKErrorType;
import com.nhn.mgc.cpa.CPAWebToUrlHost;
import com.nhn.mgc.cpa.common.result.CPAErrorResult;
import com.nhn.mgc.cpa.common.util.CPAWebToAppUtils;

public class NIAPCPAWebView extends WebView {

    private Activity mActivity;
    private CPACommonEventListener mEventListener = null;

    public NIAPCPAWebView(Activity context, CPACommonEventListener listener) {
        super(context);
        this.mActivity = context;
        this.mEventListener = listener;
        getSettings().setJavaScriptEnabled(true); //자바스크립트 사용가능설정
        getSettings().setLoadWithOverviewMode(true);
        setWebViewClient(new mWebViewClient());
    }

    private class mWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only connection failures get a dialog asking the user to check the network, and the
            // page stays open; other error codes go to the default handling.
            if (errorCode == WebViewClient.ERROR_CONNECT) {
                AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
                alert.setMessage("네트워크 연결 상태를 확인해주세요").setPositiveButton("확인", null).show();
            } else {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The redirect check runs before the scheme check, so a redirected URL is reloaded
            // with headers and never reaches the result parsing. Returning true stops the view's
            // own load of the original URL.
            try {
                //CPA에서 다른 url로 리다이렉션인지 검사한다.
                String isCPA = NIAPCPACommonImpl.getInstance().isRedirectCPAPutHeader(NIAPCPAWebView.this.mActivity, view, url);
                if (isCPA.equals(NIAPCPACommonImpl.REDIRECT_CPA)) {
                    return true;
                }

                //CPA의 성공/실패 결과 파라미터에 대한 검사를 한다.
                if (CPAWebToAppUtils.isWebToAppUrlScheme(url)) {
                    processWeb2App(url);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            } catch (Exception e) {
                // An exception from either check ends the flow: the caller's listener gets an SDK
                // processing error and the activity is closed.
                mEventListener.onError(CPAErrorResult.newInstance(CPASDKErrorType.SDK_PROCESSING_ERROR.getCode(), CPASDKErrorType.SDK_PROCESSING_ERROR.getDesc()));
                mActivity.finish();
                return false;
            }
        }

        private void processWeb2App(String url) {
            Uri parsedUri = Uri.parse(url);
            // Hosts that map to no known value are ignored, and so is any known host other than
            // CPA_GIVE_GOAL. In both cases the link is consumed with no callback.
            CPAWebToUrlHost host = CPAWebToUrlHost.getByCpaWebToHost(parsedUri.getHost());
            if (host != null) {
                switch (host) {
                    case CPA_GIVE_GOAL:
                        String resultCode = parsedUri.getQueryParameter("resultCode");
                        // The result goes to this view's internal listener, which shows a toast,
                        // hands the result to the caller's listener and closes.
                        CPACommonManager.getInstance().handlingCPABenefitResult(parsedUri, resultCode, commonCpaGoalListener);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Each callback forwards to the caller's listener before finishing the host activity. A cancel
     * result that arrives through onError skips the toast but is still reported as an error.
     */
    private CPACommonEventListener commonCpaGoalListener = new CPACommonEventListener() {
        @Override
        public void onError(CPAErrorResult result) {
            if (!result.getCode().equals(CPAResultTypeCode.CPA_CANCEL.getCode())) {
                Toast.makeText(mActivity, result.getMessage(), Toast.LENGTH_LONG).show();
            }
            mEventListener.onError(result);
            mActivity.finish();
        }

        @Override
        public void onSuccess(Bundle resultData) {
            Toast.makeText(mActivity, resultData.getString("cpaResult"), Toast.LENGTH_LONG).show();
            mEventListener.onSuccess(resultData);
            mActivity.finish();
        }

        @Override
        public void onCancel() {
            mEventListener.onCancel();
            mActivity.finish();
        }
    };
}
