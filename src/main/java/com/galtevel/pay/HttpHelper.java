/*
 * Builds payment log records and sends them as JSON over HTTP. A record comes either from a
 * PayInfo (createLog) or, when there is none, from GaltevelPay.iapBaseInfo and CoreConstants. Both
 * paths end in sendLog(PayLogData...), which serializes the batch with Gson on the calling thread
 * and posts it from a new thread. Records with a result above 1 also carry the current call stack.
 * sendMsgToGameServer posts PayInfo records plus device build details to a fixed endpoint and
 * returns the response text.
 */
package com.galtevel.pay;

import android.os.Build;

import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.network.HttpRequest;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
abstract class HttpHelper {
    public static final String tag = GaltevelPay.tag;


    /**
     * Prefix shared by all three log type names, e.g. PayLogType becomes "iap-sdk-pay".
     */
    private static String LogType1 = "iap-sdk-";

    public interface LogType {
        String PayLogType = LogType1 + "pay";
        String GetUnfinshedPayInfosLogType = LogType1 + "get_unfinshed_payinfos";
        String DeletePayInfoLogType = LogType1 + "delete_payinfo";
    }

    int logType = 0;

    /**
     * A null body sends a GET and anything else sends a POST with a JSON content type. It returns
     * the response content, or null when HttpRequest returns no response; exceptions reach the
     * caller.
     */
    public static String processNetworkTask(String strUrl, String strPostParams) throws Exception {
        HttpRequest.HttpHeader httpHeader = new HttpRequest.HttpHeader();
        httpHeader.addProperty("Content-Type", "application/json");
        HttpRequest.HttpResponse httpResponse = null;
        if (strPostParams == null) {
            httpResponse = HttpRequest.doGet(strUrl, httpHeader);
        } else {
            httpResponse = HttpRequest.doPost(strUrl, strPostParams, httpHeader);
        }


        return httpResponse != null ? httpResponse.getContent() : null;
    }

    /**
     * Identity fields come from payInfo. stackTrace starts as the SDK version, and setStackTrace
     * appends the call stack when result is above 1.
     */
    public static PayLogData createLog(PayInfo payInfo, String logType, int result, String extraData, String message, String data) {
        final PayLogData log = new PayLogData();
        log.logType = logType;
        log.gameId = payInfo.gameId;
        log.appCode = payInfo.appCode;
        log.userKey = payInfo.userKey;
        log.trackingCode = payInfo.trackingCode;
        log.code = result;
        log.message = message;
        log.data = data;


        log.extraData = extraData;
        log.stackTrace = PayContants.VersionName; //SDK_Version

        log.worldCode = payInfo.worldCode;
        log.serverCode = payInfo.serverCode;
        log.charKey = payInfo.charKey;


        setStackTrace(result, log);
        return log;
    }

    /**
     * A null payInfo sends nothing.
     */
    public static void sendLog(PayInfo payInfo, String logType, int result, String extraData, String message, String data) {
        if (payInfo != null) {
            final PayLogData log = createLog(payInfo, logType, result, extraData, message, data);
            sendLog(log);
        }
    }


    /**
     * For events without a PayInfo: the ids are read from iapBaseInfo and CoreConstants at the
     * moment of the call.
     */
    public static void sendLog(String logType, int result, String extraData, String message, String data, String trackingCode) {
        final PayLogData log = new PayLogData();
        log.logType = logType;
        log.code = result;
        log.message = message;
        log.data = data;

        log.extraData = extraData;
        log.stackTrace = PayContants.VersionName; //SDK_Version

        log.gameId = GaltevelPay.iapBaseInfo.gameId;
        log.appCode = GaltevelPay.iapBaseInfo.appCode;
        log.userKey = CoreConstants.USER_KEY;
        log.trackingCode = trackingCode;

        log.worldCode = CoreConstants.WorldCode;
        log.serverCode = CoreConstants.ServerCode;
        log.charKey = CoreConstants.CharKey;

        setStackTrace(result, log);

        sendLog(log);
    }

    public static void sendLog(final PayLogData... logData) {
        // A null or empty batch sends no request.
        if (logData == null || logData.length == 0) return;
        final JSONArray jsonArray = new JSONArray();
        // Each record is turned into a JSONObject so the batch is an array of objects rather than
        // strings; one failed conversion drops the whole batch.
        try {
            for (int i = 0; i < logData.length; i++) {
                jsonArray.put(new JSONObject(new Gson().toJson(logData[i])));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // The request runs on a fresh thread so a caller on the UI thread is not blocked; failures
        // are only printed and never retried.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    processNetworkTask(CoreConstants.BaseURL.IAP_LOG_URL + PayContants.GALTEVEL_PAY_LOG_API + "s", jsonArray.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Gson uses these field names as the JSON keys, so renaming a field changes the payload.
     */
    public static class PayLogData {
        String logType;
        int gameId;
        String appCode;
        String userKey;
        String trackingCode;

        int code;
        String message;
        String data;

        int worldCode;
        int serverCode;
        String charKey;

        String extraData;
        String stackTrace;

    }

    // appends the current call stack to the log when the code is above 1
    private static void setStackTrace(int result, PayLogData log) {
        if (result > 1) {

            // The captured stack begins with frames from this helper itself before the caller's
            // frames.
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            if (stackTraceElements != null) {
                log.stackTrace += "\n";
                StringBuilder stringBuilder = new StringBuilder();
                for (StackTraceElement stackTrace : stackTraceElements) {
                    stringBuilder.append(stackTrace).append("\n");
                }
                log.stackTrace += stringBuilder.toString();
            }
        }
    }

    /**
     * Serializes as all PayInfo fields plus extraValue; checkManualProcess is copied through its
     * getter because the field is private.
     */
    public static class PayInfoForTestGameServer extends PayInfo {
        public final String extraValue;

        public PayInfoForTestGameServer(PayInfo payInfo, String extraValue) {
            super(payInfo.appCode, payInfo.productId, payInfo.isTestPay, payInfo.optionResult, payInfo.payMarketId, payInfo.receipt, payInfo.trackingCode, payInfo.orderId, payInfo.productType, payInfo.getCheckManualProcess());
            this.extraValue = extraValue;
        }
    }


    /**
     * Device manufacturer, OS release and model are packed into a JSON string as extraValue. The
     * request runs on the caller's thread, and any error yields null.
     */
    static String sendMsgToGameServer(PayInfo payInfo) {

        HashMap<String, Object> map = new HashMap<>();
        String manufacturer = Build.MANUFACTURER;
        map.put("Build.MANUFACTURER", manufacturer);
        String versionRelease = Build.VERSION.RELEASE;
        map.put("Build.VERSION.RELEASE", versionRelease);
        String model = Build.MODEL;
        map.put("Build.MODEL", model);
        String extraValue = new JSONObject(map).toString();
        PayInfoForTestGameServer forTestGameServer = new PayInfoForTestGameServer(payInfo, extraValue);
        String strPostParams = new Gson().toJson(forTestGameServer);
        String s = null;
        try {
            s = processNetworkTask("http://qa-iap-gameapi.example/api/PaymentReceiver", strPostParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return s;
    }

    /**
     * Each element is wrapped the same way and the array is posted in one request on the caller's
     * thread; any error yields null.
     */
    static String sendMsgToGameServer(PayInfo[] payInfo) {

        HashMap<String, Object> map = new HashMap<>();
        String value = Build.MANUFACTURER;
        map.put("Build.MANUFACTURER", value);
        String value1 = Build.VERSION.RELEASE;
        map.put("Build.VERSION.RELEASE", value1);
        String value2 = Build.MODEL;
        map.put("Build.MODEL", value2);


        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < payInfo.length; i++) {
            String extraValue = new JSONObject(map).toString();
            PayInfoForTestGameServer forTestGameServer = new PayInfoForTestGameServer(payInfo[i], extraValue);
            jsonArray.put(forTestGameServer);
        }

        String s = null;
        try {
            s = processNetworkTask("http://qa-iap-gameapi.example/api/PaymentReceiver", jsonArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return s;
    }


    private HttpHelper() {
    }
}
