/*
 * Sends the device's agreement record to the auth server. requestAgreement gathers device details
 * into AgreementJsonData, serializes it with Gson, encrypts it into the "p" field and runs
 * AsyncJson, which POSTs the JSON and reports back through a listener. The singleton holds the
 * isLoading flag and the current listener, which requestAgreement and the task's callbacks share,
 * so only one request runs at a time. ResultData carries the HTTP status and body: a status of 200
 * counts as success, and anything else, including the 8999 default, counts as failure.
 */
package com.galtevel.ingamesp.agree.network;

import android.content.Context;
import android.os.AsyncTask;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.Crypto;
import com.galtevel.core.common.SingleTon;
import com.galtevel.core.common.StatusUtils;
import com.galtevel.core.network.HttpRequest;
import com.galtevel.ingamesp.GaltevelInGameSP;
import com.google.gson.Gson;

import org.json.JSONObject;

public class HttpHelper {

    private static HttpHelper mInstance = null;

    /*TimeOut setting*/
    private static final int ConnTimeOut = 10;
    private static final int ReadTimeOut = 10;

    private static final int HTTP_STATUS_OK = 200;

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_AUTH_TOKEN_NOT_EXISTS = 1;
    public static final int RESULT_NOT_FOUND = 404;
    public static final int RESULT_BAD_REQUEST = 400;
    public static final int RESULT_INTERNAL_SERVER_ERROR = 500;
    public static final int RESULT_UNKNOWN_ERROR = 8999;

    private boolean isLoading = false;
    private HttpHelperListener mHttpHelperListener = null;

    /**
     * Lazily created and synchronized, so every caller shares the same isLoading flag and stored
     * listener.
     */
    public static synchronized HttpHelper getInstance() {
        if (mInstance == null) {
            mInstance = new HttpHelper();
        }

        return mInstance;
    }

    public static class ResultData {
        public int resultCode;
        public String resultMsg;
        public String resultBody;
        public int httpStatus;
    }

    public interface HttpHelperListener {
        public void onSuccess(ResultData result);

        public void onFailure(ResultData result);
    }


    /**
     * Expects two arguments in order: the request body object, then an object holding the target
     * address under "url".
     */
    class AsyncJson extends AsyncTask<JSONObject, Void, ResultData> {
        private Context mContext;
        SingleTon mSingleTon = SingleTon.getInstance();
        private HttpHelperListener privateListener;

        public AsyncJson(Context context) {
            mContext = context;
        }

        public AsyncJson(Context context, HttpHelperListener listener) {
            mContext = context;
            privateListener = listener;
        }

        @Override
        protected ResultData doInBackground(JSONObject... params) {

            ResultData result = new ResultData();
            // Starts as RESULT_UNKNOWN_ERROR and is replaced only when a response with content
            // arrives, so a missing response or null content ends in onFailure.
            result.httpStatus = RESULT_UNKNOWN_ERROR;

            String addr = null;
            String send = null;

            try {
                // A missing second argument or "url" key returns the default result without
                // sending anything.
                addr = params[1].getString("url");
                send = params[0].toString();
            } catch (Exception e) {
                e.printStackTrace();
                return result;
            }

            HttpRequest.HttpHeader header = new HttpRequest.HttpHeader();
            header.addProperty("Content-Type", "application/json");
            // The version header is "A." followed by GaltevelInGameSP.Version.
            header.addProperty("X-SDK-Version", "A." + GaltevelInGameSP.Version);

            HttpRequest.HttpResponse response = HttpRequest.doPost(addr, send, header);

            if (response != null) {
                if (response.getContent() != null) {
                    result.httpStatus = response.getStatusCode();
                    result.resultBody = response.getContent();
                }
            }

            return result;
        }

        @Override
        protected void onCancelled() {
            // Clears isLoading on cancel so that a later requestAgreement is not blocked.
            isLoading = false;
            super.onCancelled();
            mSingleTon.dismissProgressDialog();
        }

        @Override
        protected void onPostExecute(ResultData data) {
            mSingleTon.dismissProgressDialog();
            isLoading = false;
            // A listener given to the constructor takes precedence over the stored one.
            // requestAgreement uses the one-argument constructor, so its results go to the
            // listener stored by requestAgreement.
            if (data.httpStatus == HTTP_STATUS_OK) {
                if (privateListener != null)
                    privateListener.onSuccess(data);
                else
                    mHttpHelperListener.onSuccess(data);
            } else {
                if (privateListener != null)
                    privateListener.onFailure(data);
                else
                    mHttpHelperListener.onFailure(data);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSingleTon.showProgressDialog(mContext, "Loading...");
        }
    }

    class AgreementJsonData {
        int GameId;
        String DeviceId;
        String Phone;
        String NewIsActive;
        String MobileNetwork;
        String DeviceModelName;

        /**
         * Builds the logging form. A present phone number is replaced by the fixed text
         * "PhoneNumber" and an empty one prints as "Phone=". DeviceModelName is left out.
         */
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("GameId=").append(GameId).append(",").append("DeviceId=").append(DeviceId).append(",")
                    .append("Phone=").append((Phone == null || Phone.length() == 0) ? "" : "PhoneNumber").append(",")
                    .append("NewIsActive=").append(NewIsActive).append(",").append("MobileNetwork=")
                    .append(MobileNetwork);
            return sb.toString();
        }
    }

    AgreementJsonData createData(Context context, boolean newActive) {
        StatusUtils sUtils = new StatusUtils(context);
        AgreementJsonData tempData = new AgreementJsonData();

        tempData.GameId = CoreConstants.GAME_ID;
        tempData.DeviceId = sUtils.getDeviceID();
        tempData.Phone = sUtils.getPhoneNumber();
        // The flag is sent as the string "Y" or "N".
        tempData.NewIsActive = newActive ? "Y" : "N";
        tempData.MobileNetwork = sUtils.getCarrierCode();
        tempData.DeviceModelName = sUtils.getModel();
        return tempData;
    }

    public void requestAgreement(Context context, boolean newActive, HttpHelperListener listener) {
        AgreementJsonData data = createData(context, newActive);

        String strData = new Gson().toJson(data);

        // A call made while a request is in flight is dropped without any listener callback. The
        // listener is stored only for accepted calls.
        if (!isLoading) {
            isLoading = true;
            mHttpHelperListener = listener;

            JSONObject sendParams_data = new JSONObject();
            JSONObject sendParams_info = new JSONObject();
            try {
                sendParams_info.put("url", CoreConstants.BaseURL.AUTH_URL + "/auth/phone/agree");
                sendParams_data.put("p", new Crypto().encryptWebAESToString(strData));
                CLog.d("", data.toString());
                AsyncJson task = new AsyncJson(context);
                // The argument order matches what doInBackground reads: data at index 0, target at
                // index 1.
                task.execute(sendParams_data, sendParams_info);
            } catch (Exception e) {
                // If building or encrypting the payload throws, the flag is released and the
                // listener gets a ResultData whose httpStatus is the int default 0 and whose body
                // is the exception text.
                isLoading = false;
                e.printStackTrace();
                ResultData failResult = new ResultData();
                failResult.resultBody = e.toString();
                mHttpHelperListener.onFailure(failResult);
            }
        }
    }
}
