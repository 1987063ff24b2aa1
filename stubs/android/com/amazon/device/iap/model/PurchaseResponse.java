// Stand-in for Amazon In-App Purchasing v2's PurchaseResponse.
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the Amazon SDK's PurchaseResponse, this stub has no getRequestId; the id appears only in
 * toJSON.
 */
public final class PurchaseResponse {
	public enum RequestStatus {
		SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED, NOT_SUPPORTED
	}

	private final RequestId requestId;
	private final UserData userData;
	private final Receipt receipt;
	private final RequestStatus requestStatus;

	public PurchaseResponse(RequestId requestId, UserData userData, Receipt receipt, RequestStatus requestStatus) {
		this.requestId = requestId;
		this.userData = userData;
		this.receipt = receipt;
		this.requestStatus = requestStatus;
	}

	public RequestStatus getRequestStatus() {
		return requestStatus;
	}

	public UserData getUserData() {
		return userData;
	}

	public Receipt getReceipt() {
		return receipt;
	}

	public JSONObject toJSON() throws JSONException {
		return new JSONObject().put("requestId", requestId.toString()).put("requestStatus", requestStatus.name())
				.put("userData", userData.toJSON()).put("receipt", receipt == null ? null : receipt.toJSON());
	}
}
