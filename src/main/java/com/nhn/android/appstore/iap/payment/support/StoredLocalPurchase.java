/*
 * Represents the JSON value stored for one payment sequence: a status, a purchase result and a
 * signature. Instances come from newInstanceFromJson when reading storage or from
 * newInstanceWithStatus for a new record. toJsonText writes them back under the same three keys.
 */
package com.nhn.android.appstore.iap.payment.support;

import android.text.TextUtils;

import com.nhn.android.appstore.iap.util.SimpleJsonParser;

import org.json.JSONObject;

public class StoredLocalPurchase {
	
	/**
	 * These keys are shared by reading and writing; changing one makes values stored earlier
	 * unreadable for that field.
	 */
	private static final String STATUS_KEY = "status";
	private static final String PURCHASE_RESULT_KEY = "purchaseResult";
	private static final String SIGNATURE_KEY = "signature";
	
	private PurchaseStatus status;
	private String purchaseResult;
	private String signature;
	
	private StoredLocalPurchase(PurchaseStatus status, String purchaseResult,
			String signature) {
		super();
		this.status = status;
		this.purchaseResult = purchaseResult;
		this.signature = signature;
	}
	
	/**
	 * Parse failures give empty strings, but PurchaseStatus.valueOf is case-sensitive and throws
	 * IllegalArgumentException on "" or any unknown name. A value without a valid status therefore
	 * fails here.
	 */
	public static StoredLocalPurchase newInstanceFromJson(String value) {
		JSONObject json = SimpleJsonParser.readFromText(value);
		String status = SimpleJsonParser.getStringValue(json, STATUS_KEY);
		String purchaseResult = SimpleJsonParser.getStringValue(json, PURCHASE_RESULT_KEY);
		String signature = SimpleJsonParser.getStringValue(json, SIGNATURE_KEY);
		
		return new StoredLocalPurchase(PurchaseStatus.valueOf(status), purchaseResult, signature);
	}
	
	/**
	 * Result and signature start as empty strings until savePurchaseWhenCompleted fills them.
	 */
	public static StoredLocalPurchase newInstanceWithStatus(PurchaseStatus status) {
		return new StoredLocalPurchase(status,"", "");
	}
	
	public String getPurchaseResult() {
		return this.purchaseResult;
	}
	
	public String getSignature() {
		return this.signature;
	}
	
	public PurchaseStatus getStatus() {
		return this.status;
	}

	public void setPurchaseResult(String purchaseResult) {
		this.purchaseResult = purchaseResult;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setStatus(PurchaseStatus status) {
		this.status = status;
	}
	
	/**
	 * A null status, result or signature is written as "", so all three keys are always present in
	 * the output.
	 */
	public String toJsonText() {
		JSONObject json = new JSONObject();
		SimpleJsonParser.putStringValue(json, STATUS_KEY, status == null ? "" : status.name());
		SimpleJsonParser.putStringValue(json, PURCHASE_RESULT_KEY, TextUtils.isEmpty(purchaseResult) ? "" : purchaseResult );
		SimpleJsonParser.putStringValue(json, SIGNATURE_KEY, TextUtils.isEmpty(signature) ? "" : signature);
		
		return json.toString();
	}

}
