package com.nhn.android.appstore.iap.payment.listener;

/**
 * Handles the response text of a request once it is done.
 */
public interface PostProcessListener {
	/**
	 * response is the raw reply text; parsing it is left to the implementation.
	 */
	public void doProcess(String response);
}
