package com.nhn.mgc.cpa;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * CPA SDK 에서 communication 하는 모든 HTTP API 에서 호출자가 어떤 SDK 에서 호출했는지를
 * 정성해 주기 위해 sdkInfo 헤더를 정의한다.
 */
public class CPASDKInfo {

    /**
     * sdk 의 정보를 설정하기 위한 내용 http header 에 추가를 해야 함.
     */
    public static final String SDK_INFO_HEADER_KEY = "sdkInfo";

    /**
     * debug tag name
     */
    private static final String TAG = "SDKInfo";

    /**
     * sdk info 를 저장해 놓고 사용하기 위한 변수.
     */
    private static String sdkInfoHeader = null;

    /**
     * 발급받은 appCode
     */
    private static String inAppCode = "";

    /**
     * 발급받은 sdk타입
     */
    private static String inAppSdkType = "";

    /**
     * CPA SDK 내부 자체 버전 타입: MAJOR.MINOR
     */
    private static final String SDK_VERSION = "1.0";

    /**
     * 스토어 타입 - NAVER 고정
     */
    private static final String INAPP_STORETYPE = "NAVER";

    /**
     * sdk info 를 생성하고 리턴하는 함수.
     * 
     * @return created sdk info string.
     */
    public static String getSDKInfoHeader() {
        // The header is built once and cached. Calling initialize after the first use does not
        // change it, because a non-empty cached value is never rebuilt.
        if (TextUtils.isEmpty(sdkInfoHeader)) {
            sdkInfoHeader = makeSDKInfoHeader();
        }
        return sdkInfoHeader;
    }

    /**
     * url is not used; every WebView request gets the same sdkInfo header.
     */
    public static Map<String, String> getWebViewHeaderMap(String url) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put(SDK_INFO_HEADER_KEY, getSDKInfoHeader());

        return headers;
    }

    /**
     * Must run before the first header request, or an empty appCode and sdkType are cached.
     */
    public static void initialize(String inAppCode, String inAppSdkType) {
        CPASDKInfo.inAppCode = inAppCode;
        CPASDKInfo.inAppSdkType = inAppSdkType;
    }

    /**
     * sdk info 를 http header 에 추가해 주는 함수.
     */
    public static void insertSDKInfoHeader(final HttpRequestBase httpRequestBase) {
        httpRequestBase.addHeader(SDK_INFO_HEADER_KEY, getSDKInfoHeader());
    }

    /**
     * sdk 의 정보를 생성하는 함수.
     */
    public static String makeSDKInfoHeader() {

        try {
            Map<String, String> sdkInfoMap = new HashMap<String, String>();

            sdkInfoMap.put("store", INAPP_STORETYPE);
            sdkInfoMap.put("appCode", inAppCode);
            sdkInfoMap.put("sdkType", inAppSdkType);

            StringBuilder sb = new StringBuilder();

            // HashMap iteration order is unspecified, so the key order in the header is not fixed.
            // Entries are joined with no separator, for example
            // store="NAVER"appCode="x"sdkType="y".
            for (Map.Entry<String, String> infoEntry : sdkInfoMap.entrySet()) {

                sb.append(infoEntry.getKey() + "=\"" + infoEntry.getValue() + "\"");
            }

            return sb.toString();

        } catch (Exception e) {
            Log.e(TAG, "make sdk info error. set empty string.", e);
        }

        // Reached only on an exception. The empty result is not cached, so the next call tries
        // again.
        return "";
    }

}
