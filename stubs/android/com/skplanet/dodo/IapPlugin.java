// Stand-in for the T store (SK planet) IAP plugin, which is not served here: it answers payment
// requests from its own catalogue on the main thread. A known product ends unpaid (code 9100, the
// user cancelling) unless a test sets paymentsApproved; an unknown one gives code 3108.
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class IapPlugin {
	/** Only a test sets this: the store then takes payment for known products. */
	public static boolean paymentsApproved = false;
	/** The catalogue of product ids. */
	public static final Set<String> CATALOGUE = new HashSet<String>(Arrays.asList("0910000100", "0910000550"));

	private final String mode;
	private boolean exited;

	public interface RequestCallback {
		void onResponse(IapResponse response);

		void onError(String requestId, String errorCode, String errorMsg);
	}

	private IapPlugin(String mode) {
		this.mode = mode;
	}

	public static IapPlugin getPlugin(Context context, String mode) {
		return new IapPlugin(mode);
	}

	/** The request's id under "req.id", or null when the request is not JSON. */
	public Bundle sendPaymentRequest(String params, final RequestCallback callback) {
		final String requestId = UUID.randomUUID().toString();
		final JSONObject response = new JSONObject();
		try {
			String productId = new JSONObject(params).optString("product_id");
			JSONObject result = new JSONObject();
			if (!CATALOGUE.contains(productId)) {
				result.put("code", "3108").put("message", "invalid product: " + productId);
			} else if (!paymentsApproved) {
				result.put("code", "9100").put("message", "payment cancelled");
			} else {
				result.put("code", "0000").put("message", "success").put("txid", "TX" + System.currentTimeMillis())
						.put("receipt", UUID.randomUUID().toString());
			}
			response.put("api_version", "1.0").put("identifier", requestId).put("method", "purchase")
					.put("mode", mode).put("result", result);
		} catch (JSONException e) {
			return null;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!exited) callback.onResponse(new IapResponse(response.toString()));
			}
		});
		Bundle bundle = new Bundle();
		bundle.putString("req.id", requestId);
		return bundle;
	}

	public void exit() {
		exited = true;
	}
}
