// Stand-in for the Play Store app's billing service (not served here): answers getSkuDetails from
// its own catalogue. A device binds it for the intent
// "com.android.vending.billing.InAppBillingService.BIND" of the package com.android.vending.
// Purchases end unpaid unless a test sets paymentsApproved.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingStoreService extends Service {
	/** The store's catalogue of in-app products: productId -> {price, currency, micros, title}. */
	public static final Map<String, String[]> CATALOGUE = new LinkedHashMap<String, String[]>();

	static {
		CATALOGUE.put("gem_100", new String[] {"$0.99", "USD", "990000", "100 Gems"});
		CATALOGUE.put("gem_550", new String[] {"$4.99", "USD", "4990000", "550 Gems"});
		CATALOGUE.put("vip_month", new String[] {"$9.99", "USD", "9990000", "VIP Pass"});
	}

	/** Only a test sets this: the store then takes payment for known products. */
	public static boolean paymentsApproved = false;

	/** The product details that the store gives, as JSON text; null for a product it doesn't sell. */
	public static String details(String sku, String type) {
		String[] p = CATALOGUE.get(sku);
		if (p == null) return null;
		try {
			return new JSONObject().put("productId", sku).put("type", type).put("price", p[0])
					.put("price_currency_code", p[1]).put("price_amount_micros", p[2]).put("title", p[3]).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			ArrayList<String> details = new ArrayList<String>();
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				if (details(sku, type) != null) details.add(details(sku, type));
			}
			Bundle reply = new Bundle();
			reply.putInt("RESPONSE_CODE", apiVersion >= 3 ? 0 : 3);
			reply.putStringArrayList("DETAILS_LIST", details);
			return reply;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
