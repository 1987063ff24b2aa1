// Stand-in for Amazon In-App Purchasing v2's Receipt.
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class Receipt {
	private final String receiptId;
	private final String sku;
	private final long purchaseDate = System.currentTimeMillis();

	public Receipt(String receiptId, String sku) {
		this.receiptId = receiptId;
		this.sku = sku;
	}

	public String getReceiptId() {
		return receiptId;
	}

	/**
	 * Fixed false here; the SDK returns true for cancelled receipts.
	 */
	public boolean isCanceled() {
		return false;
	}

	JSONObject toJSON() throws JSONException {
		return new JSONObject().put("receiptId", receiptId).put("sku", sku).put("productType", "CONSUMABLE")
				.put("purchaseDate", purchaseDate);
	}
}
