/*
 * Each constant carries the request name that getDesc returns, fixed by the constructor.
 */
package com.nhn.android.appstore.iap.code;

/**
 * Kinds of N-Store IAP requests.
 */
public enum NIAPRequestType {
	REQUEST_IS_LOGGEDIN("isLoggedIn"),
	REQUEST_GET_LICENSES("getLicenses"),
	REQUEST_PAYMENT("payment");

	private String desc;

	private NIAPRequestType(String desc) {
		this.desc = desc;
	}

	public String getDesc() {
		return this.desc;
	}
}
