/*
 * Holds one purchase's payment sequence, result and signature, plus a flag that removeFromLocal
 * sets and isMarkedToRemove reads.
 */
package com.nhn.android.appstore.iap.payment.support;

public class PurchasedItem {
	
	/**
	 * Starts false and can only become true; no method clears it.
	 */
	private boolean isMarkedToRemove = false;
	
	private String paymentSeq;
	private String purchaseResult;
	private String signature;
	
	/**
	 * The arguments come in the order sequence, signature, result, unlike the order of the fields
	 * and of toString.
	 */
	public PurchasedItem(String paymentSeq, String signature, String purchaseResult) {
		super();
		this.paymentSeq = paymentSeq;
		this.signature = signature;
		this.purchaseResult = purchaseResult;
	}

	public String getPaymentSeq() {
		return paymentSeq;
	}

	public String getPurchaseResult() {
		return purchaseResult;
	}

	public String getSignature() {
		return signature;
	}

	public boolean isMarkedToRemove() {
		return isMarkedToRemove;
	}

	/**
	 * Only sets the flag; nothing is deleted here.
	 */
	public void removeFromLocal() {
		isMarkedToRemove = true;
	}

	public void setPaymentSeq(String paymentSeq) {
		this.paymentSeq = paymentSeq;
	}

	public void setPurchaseResult(String purchaseResult) {
		this.purchaseResult = purchaseResult;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}
	
	/**
	 * Includes all three fields, the signature among them, in the text.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("payment sequence").append(" : ").append(paymentSeq).append(", ")
		.append("purchase result").append(" : ").append(purchaseResult).append(", ")
		.append("signature").append(" : ").append(signature);
		
		return sb.toString();
	}

}
