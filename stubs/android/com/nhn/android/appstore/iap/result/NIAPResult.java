// Stand-in for the N-Store (Naver) IAP SDK's result object.
package com.nhn.android.appstore.iap.result;

import com.nhn.android.appstore.iap.code.NIAPRequestType;

public class NIAPResult {
	private final NIAPRequestType requestType;
	private final String result;
	private final String extraValue;

	public NIAPResult(NIAPRequestType requestType, String result, String extraValue) {
		this.requestType = requestType;
		this.result = result;
		this.extraValue = extraValue;
	}

	public NIAPRequestType getRequestType() {
		return requestType;
	}

	public String getResult() {
		return result;
	}

	public String getExtraValue() {
		return extraValue;
	}
}
