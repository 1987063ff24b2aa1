/*
 * Connects the shared payment interface to Amazon's in-app purchasing service. Each pay call
 * registers a new listener that holds that call's callback, then starts the purchase. The result
 * arrives later in onPurchaseResponse, which turns the request status into either onSuccess or
 * onFailed. A receipt is reported as fulfilled before onSuccess is called. initialize and
 * requestProductInfos do nothing.
 */
package com.galtevel.pay.amazon;

import android.app.Activity;

import com.galtevel.core.common.CLog;
import com.galtevel.pay.IPayInterface;
import com.galtevel.pay.IProductCallback;
import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import org.json.JSONException;

/**
 * amazon 결제
 * 
 * 구매 성공 시 영수증을 FULFILLED 로 알린 뒤 onSuccess 를 호출한다.
 * 
 */
public class AmazonPay implements IPayInterface {

	private Activity mActivity;
	static final String tag = "GaltevelPay";

	public AmazonPay(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void initialize(int payMarketId, String appCode, String apiKey,
			boolean isTestPay) {
	}

	@Override
	public void pay(String productId, int billingType, String productInfo,
			String payload, PayCallback payCallback) {
		// The listener is registered before purchase() so that the response goes to a listener
		// holding this call's callback.
		PurchasingService.registerListener(mActivity,
				new PurchasingListenerImpl(payCallback));
		CLog.d(tag, "IS_SANDBOX_MODE=" + PurchasingService.IS_SANDBOX_MODE);
		// The product id is passed to purchase() as the SKU; the result arrives on
		// onPurchaseResponse.
		PurchasingService.purchase(productId);
	}

	@Override
	public void requestProductInfos(String[] productNames, IProductCallback user) {
		// does nothing
	}

	private class PurchasingListenerImpl implements PurchasingListener {

		private PayCallback mCallback;

		public PurchasingListenerImpl(PayCallback payCallback) {
			mCallback = payCallback;
		}

		@Override
		public void onProductDataResponse(ProductDataResponse response) {

		}

		@Override
		public void onPurchaseResponse(PurchaseResponse response) {

			final PurchaseResponse.RequestStatus status = response
					.getRequestStatus();
			String jsonResult = null;

			try {
				// If serialization fails, jsonResult stays null, and that null is what onSuccess
				// receives as its data.
				jsonResult = response.toJSON().toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			CLog.d("", "onPurchaseResponse(ToJson)=" + jsonResult);
			CLog.d("",
					"UserID=" + response.getUserData().getUserId()
							+ ", MarketPlace="
							+ response.getUserData().getMarketplace());

			// Only SUCCESSFUL with a receipt that is not canceled leads to onSuccess. INVALID_SKU
			// reports 205, and the other listed statuses report 200. A status not listed in this
			// switch triggers no callback at all.
			switch (status) {
			case SUCCESSFUL:
				final Receipt receipt = response.getReceipt();
				if (receipt.isCanceled()) {
					mCallback.onFailed(200,
							status.name(),
							"response status is successful, but receipt is canceled");
					return;
				}

				// Fulfillment is reported before the callback, so the receipt passed to onSuccess
				// is already marked FULFILLED.
				PurchasingService.notifyFulfillment(receipt.getReceiptId(),
						FulfillmentResult.FULFILLED);

				// The receipt id is passed as the order id, the full response JSON as the data,
				// and an empty string as the payload.
				mCallback.onSuccess(receipt.getReceiptId(), jsonResult, "");
				break;

			case FAILED:
				CLog.d(tag, "onPurchaseResponse: faileded");
				mCallback.onFailed(200, status.name(),
						"");
				break;

			case INVALID_SKU:
				CLog.d(tag, "onPurchaseResponse: invalid SKU!");
				mCallback.onFailed(205,
						status.name(), "");
				break;

			case ALREADY_PURCHASED:
				CLog.d(tag,
						"onPurchaseResponse: already purchased, should never get here for a consumable.");
				mCallback.onFailed(200, status.name(),
						"");
				break;

			case NOT_SUPPORTED:
				CLog.d(tag, "onPurchaseResponse: not supported");
				mCallback.onFailed(200, status.name(),
						"");
				break;
			}
		}

		@Override
		public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
		}

		@Override
		public void onUserDataResponse(UserDataResponse response) {
		}
	}

}
