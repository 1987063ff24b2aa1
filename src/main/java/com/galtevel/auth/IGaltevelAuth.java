/*
 * Declares the auth operations the game calls: setup with a Context and a GaltevelAuthListener,
 * auto-login check, logout, and opening the login, guest, convert and info screens.
 */
package com.galtevel.auth;

import android.content.Context;

public interface IGaltevelAuth {
	public void initAuth(Context context, GaltevelAuthListener listener);

	public void checkAutoLogin();

	public void setAuthListener(GaltevelAuthListener authListener);

	public void logout(Context context);

	public void showConvertMember();

	public void showGuestLoginView();

	public void showLoginView();

	public void showMyInfoWebView();
}
