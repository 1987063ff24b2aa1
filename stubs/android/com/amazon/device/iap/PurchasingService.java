// Stand-in for Amazon In-App Purchasing v2 (the Amazon Appstore is not served here): purchases are
// answered from its own catalogue on the main thread to the registered listener. A known product
// ends unpaid (FAILED) unless a test sets paymentsApproved; an unknown one is INVALID_SKU.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PurchasingService {
	/** The stand-in is the Appstore's test environment. */
	public static final boolean IS_SANDBOX_MODE = true;
	/** Only a test sets this: the Appstore then takes payment for known products. */
	public static boolean paymentsApproved = false;
	/** The catalogue of consumable products. */
	public static final Set<String> CATALOGUE = new HashSet<String>(Arrays.asList("gem_100", "gem_550"));
	/** Receipts and how the app fulfilled them. */
	public static final Map<String, FulfillmentResult> fulfillments = new HashMap<String, FulfillmentResult>();

	private static PurchasingListener listener;

	public static void registerListener(Context context, PurchasingListener purchasingListener) {
		// The context is ignored in this stub; the real service uses it.
		listener = purchasingListener;
	}

	public static RequestId purchase(String sku) {
		RequestId requestId = new RequestId();
		PurchaseResponse.RequestStatus status;
		Receipt receipt = null;
		if (!CATALOGUE.contains(sku)) {
			status = PurchaseResponse.RequestStatus.INVALID_SKU;
		} else if (!paymentsApproved) {
			status = PurchaseResponse.RequestStatus.FAILED;
		} else {
			status = PurchaseResponse.RequestStatus.SUCCESSFUL;
			receipt = new Receipt(UUID.randomUUID().toString(), sku);
		}
		final PurchaseResponse response = new PurchaseResponse(requestId, new UserData("amzn1.account.device", "US"), receipt, status);
		final PurchasingListener target = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				target.onPurchaseResponse(response);
			}
		});
		return requestId;
	}

	public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
		fulfillments.put(receiptId, result);
	}
}
