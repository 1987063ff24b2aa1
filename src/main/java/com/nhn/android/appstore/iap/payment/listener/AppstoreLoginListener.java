/*
 * Turns a raw post-process response string into a boolean for checkloggedIn.
 */
package com.nhn.android.appstore.iap.payment.listener;

public abstract class AppstoreLoginListener implements PostProcessListener {

	public abstract void checkloggedIn(boolean isLoggedIn);
	
	@Override
	public void doProcess(String response) {
		// Boolean.valueOf yields true only for "true" in any letter case; null or any other text
		// gives false.
		checkloggedIn(Boolean.valueOf(response));
	}

}
