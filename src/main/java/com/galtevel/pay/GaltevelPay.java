/*
 * Lets a game buy items through one of several store back ends, chosen by a numeric market id.
 * initPay must run first: it writes the shared static iapBaseInfo, picks the IPayInterface
 * implementation and opens the per-market store of unfinished purchases, and pay,
 * requestProductInfos and the unfinished-purchase methods all depend on what it sets. pay posts
 * the store call to the UI thread, turns each success into a PayInfo for the game callback,
 * optionally saves it, and logs the result through HttpHelper. A guard flag held for about one
 * second drops overlapping pay calls. Reading or deleting saved purchases also sends logs.
 */
package com.galtevel.pay;

import android.app.Activity;
import android.widget.Toast;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.pay.amazon.AmazonPay;
import com.galtevel.pay.googleplay.GooglePay;
import com.galtevel.pay.nstore.NStorePay;
import com.galtevel.pay.tstore.TStorePay;
import com.galtevel.pay.util.GaltevelUtils;
import com.google.gson.Gson;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class GaltevelPay {

    public static final String tag = "GaltevelPay";
    public static final String VersionName = PayContants.VersionName;


    /**
     * Result code written into logs for successful events; because it is not above 1, HttpHelper
     * adds no stack trace to these logs.
     */
    public static final int SUCCESS = 0;

    /**
     * Product kinds passed to pay and stored in PayInfo.productType; pay refuses SUBSCRIPTION
     * unless the market id is GOOGLE.
     */
    public interface ProductType {
        int ONE_TIME = 1;
        int SUBSCRIPTION = 2;
    }


    /**
     * Typed form of the market ids; getValue returns the same ints as PayMarketIdValue, whose
     * compile-time constants are what initPay's switch cases need.
     */
    public enum PayMarketId {
        TSTORE(2), GOOGLE(5), NSTORE(7), AMAZON(10);

        private int value;

        private PayMarketId(int val) {
            value = val;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * An id other than these four matches no case in initPay's switch.
     */
    public interface PayMarketIdValue {
        int TSTORE = 2;
        int GOOGLE = 5;
        int NSTORE = 7;
        int AMAZON = 10;
    }


    private Activity mActivity;
    String deviceUUID;
    /**
     * Store-specific back end assigned by initPay's switch; it is null until initPay has run with
     * one of the four known ids.
     */
    private IPayInterface iapInstance;

    /**
     * Set when pay accepts a request and cleared once the guard thread has waited one second, or
     * at once when a subscription is refused; while it is true, pay returns without calling the
     * store or the callback.
     */
    private AtomicBoolean isPayProgress = new AtomicBoolean(false);


    /**
     * isTestPay is kept as 1 or 0 here and copied into every PayInfo and log built from these
     * settings.
     */
    static class IAPBaseInfo {
        int gameId;
        String appCode;
        int isTestPay;
        boolean isSaveEnabled;

        int payMarketId;
    }

    /**
     * Shared by every GaltevelPay instance and by HttpHelper's log builders, so the most recent
     * initPay overwrites the values for all of them.
     */
    static IAPBaseInfo iapBaseInfo = new IAPBaseInfo(); //Updated each initPay()
    /**
     * Opened per market id in initPay, so the read and delete methods need initPay to have run
     * first.
     */
    private UnfinshedPayInfoStorage unfinishedPayInfoStorage;

    public GaltevelPay(Activity activity) {
        mActivity = activity;

    }


    /**
     * Builds one log per saved purchase, each with a receipt/orderId JSON body. With no purchases
     * it still builds a single log from a placeholder PayInfo with empty product data and
     * checkManualProcess 1, so an empty read is recorded too. Every log goes out in one batch.
     */
    private void sendUnfinishedPayInfosLog(PayInfo[] array) {
        HttpHelper.PayLogData[] logDatas;
        if (array.length > 0) {
            logDatas = new HttpHelper.PayLogData[array.length];
            PayInfo payInfo;
            for (int i = 0; i < array.length; i++) {
                payInfo = array[i];
                logDatas[i] = HttpHelper.createLog(payInfo, HttpHelper.LogType.GetUnfinshedPayInfosLogType, SUCCESS, "", "", createJsonData(payInfo.receipt, payInfo.orderId));
            }
        } else {
            PayInfo tempPayInfo = new PayInfo(iapBaseInfo.appCode, "", iapBaseInfo.isTestPay, "", iapBaseInfo.payMarketId, "", "", "", 0, 1);
            logDatas = new HttpHelper.PayLogData[]{HttpHelper.createLog(tempPayInfo, HttpHelper.LogType.GetUnfinshedPayInfosLogType, SUCCESS, "", "", "")};
        }
        HttpHelper.sendLog(logDatas);
    }

    /**
     * Each array element is read as a JSON string and parsed with Gson; if any element fails, the
     * whole result becomes an empty array rather than a partial one.
     */
    private PayInfo[] toPayInfoArray(JSONArray jsonArray) {

        PayInfo[] result;
        try {
            result = new PayInfo[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                result[i] = new Gson().fromJson(jsonArray.getString(i), PayInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = new PayInfo[0];
        }
        return result;
    }


    /**
     * Produces {"receipt":…,"orderId":…} for a log's data field; org.json drops a key whose value
     * is null, and on JSONException the object built so far is returned.
     */
    String createJsonData(String receipt, String orderId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("receipt", receipt);
            jsonObject.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }


    /**
     * The entry is removed first. If storage returns the removed JSON, the log carries that
     * purchase's data; if it returns null, a placeholder PayInfo is logged with the given orderId
     * and an empty receipt. Parse or log errors are printed and swallowed after the removal has
     * already happened.
     */
    public void deletePayInfo(String orderId) {


        String remove = unfinishedPayInfoStorage.remove(orderId);

        try {
            PayInfo tempPayInfo = null;
            String jsonData = null;
            if (remove != null) {
                tempPayInfo = new Gson().fromJson(remove, PayInfo.class);
                jsonData = createJsonData(tempPayInfo.receipt, tempPayInfo.orderId);
            } else {
                tempPayInfo = new PayInfo(iapBaseInfo.appCode, "", iapBaseInfo.isTestPay, "", iapBaseInfo.payMarketId, "", "", "", 0, 0);
                jsonData = createJsonData("", orderId);
            }

            HttpHelper.sendLog(tempPayInfo, HttpHelper.LogType.DeletePayInfoLogType, SUCCESS, "", "", jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    public PayInfo[] getUnfinishedPayInfos() {
        JSONArray array = unfinishedPayInfoStorage.read();
        PayInfo[] payInfoArray = toPayInfoArray(array);
        sendUnfinishedPayInfosLog(payInfoArray);
        return payInfoArray;
    }

    /**
     * Returns the stored JSON array text instead of parsed objects, but logs the same records as
     * getUnfinishedPayInfos by parsing them separately.
     */
    public String getUnfinishedPayInfosAsString() {

        JSONArray array = unfinishedPayInfoStorage.read();
        sendUnfinishedPayInfosLog(toPayInfoArray(array));
        String payDataList = array.toString();
        CLog.d(tag, payDataList);
        return payDataList;
    }


    /**
     * initialize Pay
     *
     * @param payMarketId PayMarketId
     */

    public void initPay(int payMarketId, String appCode, String apiPublicKey, boolean isTestPay, boolean isSaveEnabled) {
        CLog.d(tag, "PayMarketId=" + payMarketId + ",AppCode=" + appCode + ",ApiPublicKey=" + apiPublicKey + "," + "IsTestPay=" + isTestPay + "IsSaveEnabled=" + isSaveEnabled + ",SDK=" + VersionName);

        // A null activity only produces a debug message; execution continues into the calls below
        // that use mActivity.
        if (mActivity == null) {

            if (CoreConstants.IS_DEBUG) {
                String strActivityNull = "activity is null : setActivity() must be called";
                CLog.e(tag, strActivityNull);
                GaltevelUtils.showToast(mActivity, strActivityNull);
            }
        }

        // deviceUUID becomes part of every tracking code that pay builds.
        deviceUUID = GaltevelUtils.createDeviceUUID(mActivity);
        if (CoreConstants.IS_DEBUG) {
            String coreInfo = " GAME_ID=" + CoreConstants.GAME_ID + ",LanguageName=" + Common.getLanguageName(mActivity) + ",ORIENTATION_TYPE=" + CoreConstants.ORIENTATION_TYPE + ",IS_DEBUG= " + CoreConstants.IS_DEBUG;
            CLog.d(tag, "CoreInfo:" + coreInfo);
        }

        // These writes replace the static settings, so logs and PayInfo objects built by any
        // instance use the latest initPay values.
        iapBaseInfo.gameId = CoreConstants.GAME_ID;
        iapBaseInfo.payMarketId = payMarketId;
        iapBaseInfo.appCode = appCode;
        iapBaseInfo.isTestPay = isTestPay ? 1 : 0;
        iapBaseInfo.isSaveEnabled = isSaveEnabled;


        switch (payMarketId) {
            case PayMarketIdValue.TSTORE:
                iapInstance = new TStorePay(mActivity);
                break;
            case PayMarketIdValue.GOOGLE:
                iapInstance = new GooglePay(mActivity);
                break;
            case PayMarketIdValue.NSTORE:
                iapInstance = new NStorePay(mActivity);
                break;
            case PayMarketIdValue.AMAZON:
                iapInstance = new AmazonPay(mActivity);
                break;
        }


        // Storage is reopened for the given market id on each initPay.
        unfinishedPayInfoStorage = new UnfinshedPayInfoStorage(mActivity, payMarketId);


        if (CoreConstants.IS_DEBUG) {
            CLog.d(tag, new Gson().toJson(iapBaseInfo));
            CLog.d(tag, "ApiPublicKey=" + apiPublicKey);
        }

        if (isTestPay) {
            // Posted to the UI thread because a Toast has to be shown from a thread with a Looper.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, "InApp Test", Toast.LENGTH_SHORT).show();
                }
            });
        }

        // Receives the original boolean, not the 1/0 form kept in iapBaseInfo.
        iapInstance.initialize(payMarketId, appCode, apiPublicKey, isTestPay);
    }

    /**
     * Converts the enum to its int id, e.g. PayMarketId.AMAZON becomes 10.
     */
    public void initPay(PayMarketId payMarketId, String appCode, String apiPublicKey, boolean isTestPay, boolean isSaveEnabled) {
        initPay(payMarketId.getValue(), appCode, apiPublicKey, isTestPay, isSaveEnabled);
    }


    /**
     * pay
     *
     * @param productId   ProductID
     * @param productType ProductType
     * @param callback    PayCallback
     */
    public void pay(final String productId, final int productType, final String productInfo, final String option, final IPayCallback callback) {
        CLog.d(tag, "productId=" + productId + ",productType=" + productType + ",prodcutInfo=" + productInfo + ", option=" + option);
        // A call made while the flag is set is dropped quietly, and the caller's callback is never
        // invoked for it.
        if (isPayProgress.get()) {
            CLog.d(tag, "The payment is in progress .");
            return;
        }

        isPayProgress.set(true);//1sec 동안 , 결제 유발할 수 없다.


        // Plain concatenation with no separators: game id 12, market 5, device id "abc" and time
        // 1000 give "125abc1000". The same code is put on this request's success PayInfo and its
        // failure log.
        final String trackingCode = "" + CoreConstants.GAME_ID + iapBaseInfo.payMarketId + deviceUUID + System.currentTimeMillis();
        CLog.d(tag, "TrackingCode=" + trackingCode);
        // Refused before any store call and without any callback; the flag is cleared so the next
        // pay can run.
        if (productType == ProductType.SUBSCRIPTION && iapBaseInfo.payMarketId != PayMarketIdValue.GOOGLE) {
            CLog.d(tag, "In-App Subscriptions is only supported on Google Play");
            isPayProgress.set(false);
            return;
        }

        // The store call runs on the UI thread, and the guard-release thread starts there only
        // after iapInstance.pay has returned.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iapInstance.pay(productId, productType, productInfo == null ? "" : productInfo, option == null ? "" : option, new IPayInterface.PayCallback() {
                    @Override
                    public void onSuccess(String orderId, String receipt, String ext) {
                        // New purchases start with checkManualProcess 0 and take the shared
                        // settings from the latest initPay.
                        final PayInfo payInfo = new PayInfo(iapBaseInfo.appCode, productId, iapBaseInfo.isTestPay, ext, iapBaseInfo.payMarketId, receipt, trackingCode, orderId, productType, 0);
                        if (CoreConstants.IS_DEBUG) {
                            CLog.d(tag, "PayInfo=" + payInfo.toJsonString());
                        }
                        // The game is notified before the purchase is saved and logged.
                        callback.onSuccess(payInfo);

                        // Only saved when initPay enabled saving; otherwise getUnfinishedPayInfos
                        // will not return this purchase.
                        if (iapBaseInfo.isSaveEnabled) {
                            unfinishedPayInfoStorage.putWithCheckManualProcess(payInfo);
                        }


                        HttpHelper.sendLog(payInfo, HttpHelper.LogType.PayLogType, SUCCESS, "", "", createJsonData(receipt, orderId));
                    }

                    @Override
                    public void onFailed(int errorCode, String errorDetailCode, String errorMsg) {
                        if (CoreConstants.IS_DEBUG) {
                            CLog.d(tag, "errorCode=" + errorCode + ", errorDetailCode=" + errorDetailCode + ", errorMsg=" + errorMsg);
                        }
                        callback.onFailed(errorCode, errorDetailCode, errorMsg);

                        // error code 1 is not logged
                        if (errorCode != 1) {
                            // No PayInfo exists here, so HttpHelper fills the ids from iapBaseInfo
                            // and CoreConstants. By argument position, errorDetailCode lands in
                            // extraData, errorMsg in message and productId in data.
                            HttpHelper.sendLog(HttpHelper.LogType.PayLogType, errorCode, errorDetailCode, errorMsg, productId, trackingCode);
                        }

                    }
                });

                // Clears the guard one second after the store call; an interrupt only ends the
                // wait early.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {

                        }
                        isPayProgress.set(false);
                    }
                }).start();

            }
        });
    }

    /**
     * Forwarded unchanged to the back end picked by initPay.
     */
    public void requestProductInfos(String[] productIdList, IProductCallback productCallback) {
        iapInstance.requestProductInfos(productIdList, productCallback);
    }


}
