// Stand-in for the Play billing helper's Purchase: the store's purchase data and its signature.
package com.google.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String itemType;
	private final String originalJson;
	private final String signature;
	private final JSONObject data;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.itemType = itemType;
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		this.data = new JSONObject(jsonPurchaseInfo);
	}

	public String getOrderId() {
		return data.optString("orderId");
	}

	public String getSku() {
		return data.optString("productId");
	}

	public String getDeveloperPayload() {
		return data.optString("developerPayload");
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + itemType + "):" + originalJson;
	}
}
