// Stand-in for Google Play services' ConnectionResult.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public final class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;
	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	/** The stand-in offers no resolution screen. */
	public boolean hasResolution() {
		return false;
	}

	/**
	 * Always throws; the real one launches the resolution's intent when it has one.
	 */
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		throw new IntentSender.SendIntentException("no resolution");
	}

	@Override
	public String toString() {
		return "ConnectionResult{errorCode=" + errorCode + "}";
	}
}
