package com.nhn.mgc.cpa;

import android.app.Activity;
import android.webkit.WebView;

/**
 * What a store's SDK supplies to the CPA flow: login state, login, and the reload of CPA pages with
 * the SDK header.
 */
public interface CPACommonInterface {
	public String isRedirectCPAPutHeader(Activity activity, WebView view, String url) throws Exception;

	public boolean islogin();

	/**
	 * Reports the login's outcome through eventListener instead of returning it.
	 */
	public void doLogin(CPACommonEventListener eventListener);
}
