// Stand-in for the Play billing helper (com.google.billing.util, from Google's billing sample): it
// deals with the Play Store stand-in BillingStoreService, whose catalogue gives the products. A
// purchase of a known product ends unpaid, as the user cancelling (-1005), unless a test has set
// BillingStoreService.paymentsApproved. Results arrive on the main thread.
package com.google.billing.util;

import android.content.Context;
import android.content.Intent;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.BillingStoreService;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	/** Products the device's account owns and hasn't consumed: sku -> purchase. */
	static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
	private static int orders;

	private final Handler main = new Handler(Looper.getMainLooper());
	private final String packageName;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/**
	 * The public key is ignored, so no purchase signature is verified, unlike the real helper.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		packageName = ctx.getPackageName();
	}

	public void enableDebugLogging(boolean enable) {
	}

	/**
	 * Setup always succeeds without binding a billing service, and no later call checks that setup
	 * ran, unlike the real helper, which throws until it has.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		main.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(false, new ArrayList<String>(), listener);
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory();
		synchronized (owned) {
			// Ownership comes from the static owned map, shared by every helper and lost when the
			// process ends, unlike the store's lasting records.
			inventory.purchases.putAll(owned);
		}
		if (querySkuDetails) {
			for (String sku : moreSkus) {
				String json = BillingStoreService.details(sku, "inapp");
				if (json != null) inventory.details.put(sku, new SkuDetails(json));
			}
		}
		main.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final boolean consumed;
		synchronized (owned) {
			consumed = owned.remove(purchase.getSku()) != null;
		}
		main.post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, consumed ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
						: new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned"));
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		purchase(sku, "inapp", listener, extraData);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		purchase(sku, "subs", listener, extraData);
	}

	private void purchase(String sku, String itemType, final OnIabPurchaseFinishedListener listener, String payload) {
		IabResult result;
		Purchase purchase = null;
		synchronized (owned) {
			if (BillingStoreService.details(sku, itemType) == null) {
				result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Item unavailable");
			} else if (owned.containsKey(sku)) {
				result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned");
			} else if (!BillingStoreService.paymentsApproved) {
				result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
			} else {
				purchase = newPurchase(sku, itemType, payload);
				if (itemType.equals("inapp")) owned.put(sku, purchase);
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
			}
		}
		final IabResult r = result;
		final Purchase p = purchase;
		main.post(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(r, p);
			}
		});
	}

	private Purchase newPurchase(String sku, String itemType, String payload) {
		try {
			// Order ids count per process from GPA.1001, and the signature is only a SHA-256
			// digest of the JSON, not the store's RSA signature.
			String json = new JSONObject().put("orderId", "GPA." + (1000 + ++orders)).put("packageName", packageName)
					.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
					.put("developerPayload", payload).put("purchaseToken", UUID.randomUUID().toString()).toString();
			String signature = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(json.getBytes("UTF-8")), Base64.NO_WRAP);
			return new Purchase(itemType, json, signature);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Purchases are answered without the store's activity, so no activity result is the helper's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
