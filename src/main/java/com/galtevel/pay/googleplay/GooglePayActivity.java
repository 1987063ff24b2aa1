/*
 * Runs one Google Play purchase inside its own activity, started by GooglePay.pay with the
 * purchase details as extras. onCreate builds the helper and starts setup. A successful setup
 * queries the inventory. For a ONE_TIME product, an earlier purchase still owned is consumed
 * first, and then launchPurchase starts the purchase flow. The purchase screen's result comes back
 * through onActivityResult to the helper and then to mPurchaseFinishedListener. A ONE_TIME
 * purchase is consumed before success is reported, while a subscription is reported at once. Every
 * outcome goes through the static GooglePay.mPayResultHandler, and most paths finish the activity.
 * onDestroy disposes the helper and sets it to null, which is why each listener checks it.
 */
package com.galtevel.pay.googleplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.pay.GaltevelPay;
import com.google.billing.util.IabHelper;
import com.google.billing.util.IabResult;
import com.google.billing.util.Inventory;
import com.google.billing.util.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 구글 플레이 결제를 위한 액티비티.
 *
 */
public class GooglePayActivity extends Activity {

    /**
     * This request code is passed to both purchase flows. When the helper is gone,
     * onActivityResult reports a failure only for results with this code.
     */
    static final int RC_REQUEST = 20009;
    static final String tag = "GaltevelPay";

    /**
     * Set in onCreate and cleared in onDestroy. Every listener checks it for null before using it.
     */
    IabHelper mIabHelper; // google play agent
    String mProductId;
    String mPayload;
    /**
     * Compared against GaltevelPay.ProductType.ONE_TIME and SUBSCRIPTION. Any other value ends in
     * onFailed with 201.
     */
    int mProductType;

    /**
     * 보유 구매내역 조회 결과를 처리하는 리스너
     */
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            CLog.d(tag, "Query inventory finished.");

            // make sure iabhelper is not null
            if (null == mIabHelper) {
                CLog.e(tag, "mIabHelper is null");
                GooglePay.mPayResultHandler.onFailed(201, String.valueOf(result.getResponse()), "mIabHelper is null");
                finish();
                return;
            }

            if (result.isSuccess()) {
                CLog.d(tag, "Query inventory was successful.");
                CLog.d(tag, "invertory Purchase=" + inventory.getPurchase(mProductId));

                // A consumable that is still owned must be consumed before it can be bought again.
                // Its consume result goes to mPreConsumeFinishedListener, which then starts the
                // new purchase.
                if (mProductType == GaltevelPay.ProductType.ONE_TIME) {
                    // 구글 플레이상점의 리스트에 보면 저 상품을 전에 구입한적이 있는지 check 하는 거임.
                    // 구입 내역이 있으면 사후관리 하고.
                    if (null != inventory.getPurchase(mProductId)) {
                        mIabHelper.consumeAsync(inventory.getPurchase(mProductId), mPreConsumeFinishedListener);
                    } else {
                        launchPurchase();
                    }
                } else if (mProductType == GaltevelPay.ProductType.SUBSCRIPTION) {
                    launchPurchase();
                } else {
                    GooglePay.mPayResultHandler.onFailed(201, "", "[onQueryInventoryFinished]productType is wrong :"
                            + mProductType);
                }
            } else {
                CLog.w(tag, "Failed to query inventory: " + result);
                // A failed inventory query stops the flow here with 200 and the helper's response
                // code, before any purchase is attempted.
                GooglePay.mPayResultHandler.onFailed(200, String.valueOf(result.getResponse()), result.getMessage());
                finish();
            }
        }
    };

    /**
     * 소모성 상품 구매 후 컨슘 작업 결과에 대한 콜백
     */
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            CLog.d(tag, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // onSuccess runs before the consume result is checked. The caller receives the
            // purchase even when consumption failed; the result only changes what is logged.
            onSuccess(purchase);

            if (result.isSuccess()) {
                CLog.d(tag, "Consumption successful.");
            } else {
                CLog.w(tag, "Error while consuming: " + result);
            }

            finish();
        }
    };

    /**
     * 이전에 구입한 소모성 상품을 컨슘한 뒤 새 구매를 시작하는 콜백
     */
    private IabHelper.OnConsumeFinishedListener mPreConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // After an older purchase is consumed, a success goes straight into launchPurchase and
        // keeps the activity open. A failure reports 200 and finishes.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            CLog.d(tag, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (null == mIabHelper) {
                CLog.e(tag, "mIabHelper is null");
                GooglePay.mPayResultHandler.onFailed(201, "", "mIabHelper is null");
                finish();
                return;
            }

            if (result.isSuccess()) {
                launchPurchase();
            } else {
                GooglePay.mPayResultHandler.onFailed(200, String.valueOf(result.getResponse()), "Error while consuming: "
                        + result.getMessage());
                finish();
            }
        }
    };

    /**
     * 구입 프로세스를 처리하는 메소드. 성공 또는 실패 발생시 실행 중이던 액티비티를 종료시킨다.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            CLog.d(tag, "Purchase finished: " + result + ", purchase: " + purchase);

            if (null == mIabHelper) {
                CLog.e(tag, "mIabHelper is null");
                GooglePay.mPayResultHandler.onFailed(201, String.valueOf(result.getResponse()), "mIabHelper is null");
                finish();
                return;
            }

            if (result.isSuccess()) {
                CLog.d(tag, "Purchase successful.");

                if (mProductType == GaltevelPay.ProductType.ONE_TIME) {
                    // 소모성 상품은 컨슘 후 결과를 전달한다.
                    mIabHelper.consumeAsync(purchase, mConsumeFinishedListener);
                } else if (mProductType == GaltevelPay.ProductType.SUBSCRIPTION) {
                    onSuccess(purchase);
                    finish();
                } else {
                    GooglePay.mPayResultHandler.onFailed(201, "", "[onIabPurchaseFinished]productType is wrong :" + mProductType);
                    finish();
                }

            } else {
                CLog.w(tag, "Error purchasing: " + result);
                // -1005 user canceled
                if (result.getResponse() == -1005) {
                    GooglePay.mPayResultHandler.onFailed(1, String.valueOf(result.getResponse()), result.getMessage());
                } else {
                    GooglePay.mPayResultHandler.onFailed(200, String.valueOf(result.getResponse()), result.getMessage());
                }
                finish();
            }
        }
    };

    /**
     * Does nothing when no callback is set. Otherwise it passes the order id, a JSON object
     * holding the original purchase JSON and its signature, and the developer payload. If a put
     * throws, the partly filled object is still sent.
     */
    private void onSuccess(Purchase purchase) {
        if (GooglePay.mPayResultHandler != null) {

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("INAPP_PURCHASE_DATA", purchase.getOriginalJson());
                jsonObject.put("INAPP_DATA_SIGNATURE", purchase.getSignature());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 구매 데이터와 서명을 결과 콜백으로 전달한다.
            String orderId = purchase.getOrderId();

            GooglePay.mPayResultHandler.onSuccess(orderId, jsonObject.toString(), purchase.getDeveloperPayload());
        }
    };

    /**
     * Picks the in-app or subscription flow by product type. This activity is passed in so that
     * the purchase screen's result comes back to onActivityResult.
     */
    public void launchPurchase() {
        if (mProductType == GaltevelPay.ProductType.ONE_TIME) {
            mIabHelper.launchPurchaseFlow(this, mProductId, RC_REQUEST, mPurchaseFinishedListener, mPayload);
        } else if (mProductType == GaltevelPay.ProductType.SUBSCRIPTION) {
            mIabHelper.launchSubscriptionPurchaseFlow(this, mProductId, RC_REQUEST, mPurchaseFinishedListener, mPayload);
        } else {
            GooglePay.mPayResultHandler.onFailed(201, "", "[launchPurchase]productType is wrong :" + mProductType);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CLog.d(tag, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // After onDestroy the helper is null. Only RC_REQUEST results are reported as failures
        // then; other request codes are ignored.
        if (null == mIabHelper) {
            CLog.e(tag, "mIabHelper is null");
            if (requestCode == RC_REQUEST) {
                GooglePay.mPayResultHandler.onFailed(201, "", "mIabHelper is null");
                finish();
            }
            return;
        }

        // Pass on the activity result to the helper for handling
        if (!mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            CLog.d(tag, "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get intent extras
        Bundle extras = getIntent().getExtras();
        mProductId = extras.getString("productId");
        String apiKey = extras.getString("apiKey");
        mPayload = extras.getString("option");
        // getInt returns 0 when the productType extra is absent, and that value then goes through
        // the type checks above.
        mProductType = extras.getInt("productType");

        // Create the helper, passing it our context and the public key to
        // verify signatures with
        mIabHelper = new IabHelper(this, apiKey);

        // enable debug logging (for a production application, you should set
        // this to false).
        mIabHelper.enableDebugLogging(CoreConstants.IS_DEBUG);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                CLog.d(tag, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    String message = "Problem setting up in-app billing: " + result;
                    CLog.w(tag, message);
                    // A setup failure is reported with 204, separate from the 200 and 201 codes
                    // used elsewhere in this activity.
                    GooglePay.mPayResultHandler.onFailed(204, String.valueOf(result.getResponse()), message);
                    finish();
                    return;
                }

                if (null == mIabHelper) {
                    CLog.e(tag, "mIabHelper is null");
                    GooglePay.mPayResultHandler.onFailed(201, String.valueOf(result.getResponse()), "mIabHelper is null");
                    finish();
                    return;
                }

                // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
                CLog.d(tag, "Setup successful. Querying inventory.");
                // This query asks for no product details. Its result goes to
                // mGotInventoryListener, which decides between consuming first and launching the
                // purchase.
                mIabHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Setting the field to null after dispose makes any listener that fires late report a
        // failure instead of using a disposed helper.
        if (mIabHelper != null) {
            mIabHelper.dispose();
            mIabHelper = null;
        }
    }
}
