/*
 * Turns a CPA benefit callback into a listener result and chooses CPA URLs.
 * handlingCPABenefitResult reads the benefit fields from the callback Uri only when the result
 * code is "0". It then hands them to handlingCPAResult, which maps the code through
 * CPAResultTypeCode and calls either onSuccess with a message Bundle or onError. The
 * login-dependent URL getters read the static interface stored by initialize, and
 * getUrlAccordingToCpaWebUrl resolves a URL through CPAWebToUrlHost.
 */
package com.nhn.mgc.cpa;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.nhn.mgc.cpa.common.config.CPAConfig;
import com.nhn.mgc.cpa.common.result.CPAErrorResult;
import com.nhn.mgc.cpa.common.result.CPAIssueResult;

/**
 * Entry point for handling CPA benefit results and building CPA URLs; it depends on initialize
 * having been called before any login-dependent URL method.
 */
public class CPACommonManager {

    public static final String CPA_TYPE_LOGIN = "LOGIN";
    public static final String CPA_TYPE_GOAL = "API";
    /**
     * Returned by the URL getters when no URL applies: the user is logged out, or CPAWebToUrlHost
     * does not match the url.
     */
    public static final String NOT_URL = "";
    
    /**
     * Static, so it is shared by every caller and set only through initialize; the singleton from
     * getInstance does not hold its own copy.
     */
    private static CPACommonInterface cpaCommonInterface;

    // static 공유 변수
    private static CPACommonManager instance;

    private static final String MILEAGE_TYPE = "MILEAGE";
    private static final String COUPON_TYPE = "COUPON";

    /**
     * Compared as an exact string, so a code such as "00" does not count as success and the Uri is
     * not parsed.
     */
    private static final String CPA_RESULTCODE_SUCCESS = "0";
    
    private static final String CPA_REQUEST_FOR_LOGIN_URL = "/cpa/CPARequestForLogin.nhn";
    public static final String CPA_REQUEST_FOR_GOAL_URL = "/cpa/CPARequestForGoal.nhn";
    public static final String REQUEST_FOR_LOGIN_URL = "https://nid.naver.com/nidlogin.login?svctype=262144&url=";

    /**
     * Uri.getQueryParameter returns null for an absent key, so each missing parameter becomes a
     * null field in the result.
     */
    private CPAIssueResult getCpaResult(Uri uri) {

        String cpaId = uri.getQueryParameter("cpaId");
        String appId = uri.getQueryParameter("appId");
        String givenAmount = uri.getQueryParameter("givenAmount");
        String cpaType = uri.getQueryParameter("cpaType");
        String cpaUsageType = uri.getQueryParameter("cpaUsageType");
        String cpaTitle = uri.getQueryParameter("cpaTitle");
        String cpaSummary = uri.getQueryParameter("cpaSummary");

        CPAIssueResult cpaIssueResult = new CPAIssueResult(cpaId, appId, givenAmount, cpaType, cpaUsageType, cpaTitle, cpaSummary);
        return cpaIssueResult;

    }

    /**
     * Holding the class lock for the null check and the creation means concurrent first calls
     * still create only one instance.
     */
    public static CPACommonManager getInstance() {
        synchronized (CPACommonManager.class) {
            if (instance == null) {
                instance = new CPACommonManager();
            }
            return instance;
        }
    }

    /**
     * A null or empty code gives INVALID_PARAMETER without looking at cpaResult; a code not listed
     * in CPAResultTypeCode, e.g. "102", becomes UNKNOWN_ERROR.
     */
    private void handlingCPAResult(String resultCode, CPAIssueResult cpaResult, CPACommonEventListener eventListener) {
        if (TextUtils.isEmpty(resultCode)) {
            eventListener.onError(CPAErrorResult.newInstance(CPAResultTypeCode.INVALID_PARAMETER.getCode(), CPAResultTypeCode.INVALID_PARAMETER
                    .getDescription()));
        } else {
            CPAResultTypeCode resultTypeCode = CPAResultTypeCode.getCpaTypeCode(resultCode);
            // cpaResult is non-null here because the caller parses the Uri exactly when the code
            // is "0", the only code that maps to SUCCESS.
            if (resultTypeCode == CPAResultTypeCode.SUCCESS) {
                Bundle resultBundle = new Bundle();
                // A cpaType other than MILEAGE or COUPON keeps this empty message but is still
                // reported as success.
                String result = "";
                if (cpaResult.getCpaType().equals(CPACommonManager.MILEAGE_TYPE)) {
                    result = "축하합니다. 마일리지가 지급되었습니다.";
                } else if (cpaResult.getCpaType().equals(CPACommonManager.COUPON_TYPE)) {
                    result = "축하합니다. 쿠폰이 지급되었습니다.";
                }
                // Listeners read the message under the "cpaResult" key.
                resultBundle.putString("cpaResult", result);
                eventListener.onSuccess(resultBundle);
            } else {
                eventListener.onError(CPAErrorResult.newInstance(resultTypeCode.getCode(), resultTypeCode.getDescription()));
            }
        }
    }

    public static void initialize(CPACommonInterface cpaCommonInterface) {
        CPACommonManager.cpaCommonInterface = cpaCommonInterface;
    }
    
    /**
     * Throws if initialize was never called, because cpaCommonInterface is then null. Returns
     * NOT_URL ("") when the user is logged out.
     */
    public String getCPAGoalUrlAccordingToLogin() {
        return cpaCommonInterface.islogin() ? CPA_REQUEST_FOR_GOAL_URL : NOT_URL;
    }
    
    public String getCPALoginUrlAccordingToLogin() {
        return cpaCommonInterface.islogin() ? CPA_REQUEST_FOR_LOGIN_URL : NOT_URL;
    }
    // CpaURL 일경우 host ip를 붙여서 생성. 
    public String getUrlAccordingToCpaWebUrl(String url) {
        // Example: a url ending in "/cpa/CPARequestForGoal.nhn" yields the configured web host
        // followed by that path; the exact profile-save URL is returned unchanged; logout or
        // unmatched URLs yield "".
        CPAWebToUrlHost cpaWebToUrlHost = CPAWebToUrlHost.getByCpaWebToUrl(url);
        String tempUrl = "";
        if (cpaWebToUrlHost != null) {
            if (cpaWebToUrlHost == CPAWebToUrlHost.PROFILE_SAVE_FINISH) {
                tempUrl = cpaWebToUrlHost.getUrl();
            } else {
                String hostIp = CPAConfig.getInstance().getWebHost();
                tempUrl = hostIp + cpaWebToUrlHost.getUrl();
            }
        } 
        return tempUrl;
    }

    public void handlingCPABenefitResult(Uri uri, String resultCode, CPACommonEventListener eventListener) {
        CPAIssueResult cpaResult = null;
        // TextUtils.equals accepts a null resultCode, which then skips parsing and leads to the
        // INVALID_PARAMETER error.
        if (TextUtils.equals(resultCode, CPA_RESULTCODE_SUCCESS)) {
            cpaResult = getCpaResult(uri);
        }
        handlingCPAResult(resultCode, cpaResult, eventListener);
    }
}
