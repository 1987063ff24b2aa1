package com.nhn.android.appstore.iap.param;

import com.nhn.android.appstore.iap.code.NIAPRequestType;

import java.util.HashMap;

/**
 * Parameters of an N-Store IAP request: its type, the API keys it needs and the values put.
 */
public class NIAPRequestParam extends HashMap<String, String> {

	private NIAPRequestType requestType;
	/**
	 * Only the names of the keys the request type needs; the values themselves go into this map.
	 */
	private String[] needApiKeys;

	public NIAPRequestParam(NIAPRequestType requestType, String[] needApiKeys) {
		this.requestType = requestType;
		this.needApiKeys = needApiKeys;
	}
}
