// Stand-in for the N-Store (Naver) IAP SDK's payment activity (the N-Store is not served here): it
// answers requestPayment from its own catalogue (product code -> price) on the main thread. A known
// product at its price ends unpaid (cancelled) unless a test sets paymentsApproved; an unknown
// product or another price gives error ERV010.
package com.nhn.android.appstore.iap.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.nhn.android.appstore.iap.code.NIAPRequestType;
import com.nhn.android.appstore.iap.result.NIAPResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public abstract class NIAPActivity extends Activity {
	/** Only a test sets this: the store then takes payment for known products. */
	public static boolean paymentsApproved = false;
	public static final Map<String, Integer> CATALOGUE = new HashMap<String, Integer>();

	static {
		CATALOGUE.put("1000010001", 1100);
		CATALOGUE.put("1000010002", 5500);
	}

	private static int payments;

	protected void initialize(String appCode, String iapKey) {
	}

	protected void requestPayment(String productCode, int price, String extra) {
		Integer known = CATALOGUE.get(productCode);
		final boolean valid = known != null && known == price;
		final boolean paid = valid && paymentsApproved;
		final NIAPResult answer;
		try {
			if (!valid) {
				answer = new NIAPResult(NIAPRequestType.REQUEST_PAYMENT,
						new JSONObject().put("code", "ERV010").put("message", "invalid product").toString(), "{}");
			} else if (!paid) {
				answer = new NIAPResult(NIAPRequestType.REQUEST_PAYMENT, "{}", "{}");
			} else {
				String receipt = new JSONObject().put("paymentSeq", "NS" + System.currentTimeMillis() + (++payments))
						.put("productCode", productCode).put("price", price).put("extra", extra).toString();
				answer = new NIAPResult(NIAPRequestType.REQUEST_PAYMENT,
						new JSONObject().put("receipt", receipt).put("signature", Integer.toHexString(receipt.hashCode())).toString(), "{}");
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!valid) onError(answer);
				else if (!paid) onPaymentCanceled(answer);
				else onPaymentCompleted(answer);
			}
		});
	}

	public abstract void onError(NIAPResult result);

	public abstract void onPaymentCanceled(NIAPResult result);

	public abstract void onPaymentCompleted(NIAPResult result);

	public abstract void onReceivedLicenses(NIAPResult result);

	public abstract void onReceivedPaymentSeq(NIAPResult result);

	public abstract void onReceivedProductInfos(NIAPResult result);

	public abstract void onReceivedReceipt(NIAPResult result);
}
