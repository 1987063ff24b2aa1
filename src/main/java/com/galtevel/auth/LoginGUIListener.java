package com.galtevel.auth;

/**
 * Lets the open login or member screen close itself when a request succeeds.
 */
public interface LoginGUIListener {
	public void onSuccess();

	public void onFailure();
}
