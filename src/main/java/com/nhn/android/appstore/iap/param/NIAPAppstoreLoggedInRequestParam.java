/*
 * Builds the parameters for the logged-in check request from the IAP key and app code, with an
 * empty key list passed to the superclass.
 */
package com.nhn.android.appstore.iap.param;

import com.nhn.android.appstore.iap.code.NIAPRequestType;

public class NIAPAppstoreLoggedInRequestParam extends NIAPRequestParam {
	
	private static String[] NEED_API_KEYS = {};

	public NIAPAppstoreLoggedInRequestParam(String iapKey, String appCode) {
		super(NIAPRequestType.REQUEST_IS_LOGGEDIN, NEED_API_KEYS);
		
		this.put("IAP_KEY", iapKey);
		this.put("appCode", appCode);
	}

}
