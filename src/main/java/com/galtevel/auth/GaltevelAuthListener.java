package com.galtevel.auth;

/**
 * The game's auth callbacks. onReboot means the account changed (joined or converted) and the game
 * restarts with the new session.
 */
public interface GaltevelAuthListener {
	/**
	 * Receives the same three values as onLoginSuccess, for the new account.
	 */
	public void onReboot(String sessionToken, String extendToken, String userType);

	public void onLoginSuccess(String sessionToken, String extendToken, String userType);

	public void onLogoutSuccess();

	public void onFailure(int resultCode, String resultMsg);

	public void onInitAuthSuccess(boolean useGuestLogin, boolean useAccountLogin);

	public void onInitAuthFailed();
}
