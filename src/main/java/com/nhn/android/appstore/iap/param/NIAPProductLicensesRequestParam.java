/*
 * Builds the parameters for the license request from the IAP key and app code.
 */
package com.nhn.android.appstore.iap.param;

import com.nhn.android.appstore.iap.code.NIAPRequestType;

public class NIAPProductLicensesRequestParam extends NIAPRequestParam {
	
	/**
	 * Passed to the superclass with the request type; productCodes is listed here but not put by
	 * this constructor.
	 */
	private static String[] NEED_API_KEYS = {"productCodes"};

	public NIAPProductLicensesRequestParam(String iapKey, String appCode) {
		super(NIAPRequestType.REQUEST_GET_LICENSES, NEED_API_KEYS);
		
		this.put("IAP_KEY", iapKey);
		this.put("appCode", appCode);
	}

}
