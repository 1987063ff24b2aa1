package com.galtevel.push.network;

/**
 * Outcome of a push server request: onSuccess for HTTP 200, onFailure otherwise.
 */
public interface HttpHelperListener {
	public void onSuccess();

	/**
	 * Carries no status or body, so every non-200 outcome looks the same here.
	 */
	public void onFailure();
}
