/*
 * Connects the shared payment interface to Google Play billing. pay does not buy anything itself.
 * It saves the callback in the static mPayResultHandler and starts GooglePayActivity with the
 * product id, key, payload and product type as extras. That activity reports the outcome through
 * the static field. initialize must run first, because the key it stores is used by both pay and
 * requestProductInfos. requestProductInfos sets up a short-lived helper, queries details for the
 * given names, and answers with one JSON object keyed by product name.
 */
package com.galtevel.pay.googleplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galtevel.core.common.CLog;
import com.galtevel.pay.IPayInterface;
import com.galtevel.pay.IProductCallback;
import com.google.billing.util.IabHelper;
import com.google.billing.util.IabResult;
import com.google.billing.util.Inventory;
import com.google.billing.util.SkuDetails;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePay implements IPayInterface {
    /**
     * This field is static so that GooglePayActivity, a separate activity instance, can reach the
     * callback. Each pay call overwrites it, so only the most recent request's callback receives
     * results.
     */
    public static PayCallback mPayResultHandler;

    private String mApiKey; // google store 등록했을 때 받은 키
    public Activity mActivity; // 결제를 요청한 액티비티

    static final String tag = "GaltevelPay";

    public GooglePay(Activity activity) {
        mActivity = activity;
    }

    /**
     * Pay 초기화
     * 
     * @param apiKey
     *            google play console 에 등록했을 때 받은 key
     */
    @Override
    public void initialize(int payMarketId, String appCode, String apiKey, boolean isTestPay) {
        // The key is only stored here. It stays null until initialize runs, and is later sent as
        // the "apiKey" extra and given to the helper in requestProductInfos.
        mApiKey = apiKey;
    }

    /**
     * 결제를 진행할 GooglePayActivity 를 띄운다.
     * 
     * @param productId
     * @param billingType
     * @param productInfo
     * @param payload
     * @param payCallback
     */
    @Override
    public void pay(String productId, int billingType, String productInfo, String payload, PayCallback payCallback) {
        // The callback is set before the activity starts, because the activity's listeners read
        // this field.
        mPayResultHandler = payCallback;

        Intent googlePayActivity = new Intent(mActivity, GooglePayActivity.class);
        Bundle extras = new Bundle();

        // These extra keys must match the ones GooglePayActivity.onCreate reads. Note that the
        // payload travels under the key "option".
        extras.putString("productId", productId);
        extras.putString("apiKey", mApiKey);
        extras.putString("option", payload);
        extras.putInt("productType", billingType);

        googlePayActivity.putExtras(extras);
        // The method returns right after starting the activity; the purchase result arrives later
        // through mPayResultHandler.
        mActivity.startActivity(googlePayActivity);
    }

    /**
     * 서버에 등록된 아이템을 확인한다.
     * 
     * @param productNames
     * @param callback
     */
    @Override
    public void requestProductInfos(final String[] productNames, final IProductCallback callback) {
        // A new helper is created for each query and disposed once it has answered.
        final IabHelper iabHelper = new IabHelper(mActivity, mApiKey);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // On setup failure the callback gets an empty object: no product is known.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    CLog.w(tag, "Problem setting up in-app billing: " + result);
                    // The helper is disposed before answering, so a failed setup leaves no helper
                    // behind.
                    iabHelper.dispose();
                    callback.onResponse(new JSONObject().toString());
                    return;
                }

                // IAB 설정 완료. 상품 정보를 조회한다.
                CLog.d(tag, "Setup successful. Querying inventory.");
                // Details are requested for exactly the given product names, which the loop below
                // looks up again one by one.
                iabHelper.queryInventoryAsync(true, Arrays.asList(productNames),
                        new IabHelper.QueryInventoryFinishedListener() {

                            @Override
                            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                                CLog.d(tag, "IABResult=" + result.toString());
                                if (result.isSuccess()) {
                                    JSONObject user_data = new JSONObject();
                                    Field fieldObject = null;
                                    try {
                                        // The raw JSON of each SkuDetails is read by reflection
                                        // from its private field mJson. If that field is missing,
                                        // fieldObject stays null, the loop is skipped, and the
                                        // callback gets an empty object.
                                        fieldObject = SkuDetails.class.getDeclaredField("mJson");
                                        fieldObject.setAccessible(true);
                                    } catch (NoSuchFieldException e) {
                                        e.printStackTrace();
                                    }
                                    if (null != fieldObject) {
                                        for (int i = 0; i < productNames.length; i++) {
                                            String productName = productNames[i];
                                            // For example, with names {"a","b"} where only "a" has
                                            // details, the answer is {"a":{...},"b":""}. Products
                                            // without details map to an empty string.
                                            if (inventory.hasDetails(productName)) {
                                                SkuDetails details;
                                                details = inventory.getSkuDetails(productName);
                                                try {
                                                    user_data.put(productName, new JSONObject(String.valueOf(fieldObject.get(details))));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    // If reading or parsing one product fails, break
                                                    // skips all remaining names, and the object built so
                                                    // far is still sent.
                                                    break;
                                                } // try
                                            } else {
                                                try {
                                                    user_data.put(productName, "");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } // for
                                    }
                                    callback.onResponse(user_data.toString());
                                } else {
                                    // A failed query answers an empty object, as a failed setup does.
                                    callback.onResponse(new JSONObject().toString());
                                } // if: result.isSuccess()
                                // The helper is disposed after the callback in both the success
                                // and the failure branch.
                                iabHelper.dispose();
                            } // method: onQueryInventoryFinished

                        });
            }
        });
    }
}
