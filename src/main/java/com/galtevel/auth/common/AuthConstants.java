package com.galtevel.auth.common;

public class AuthConstants {
	/** Intent extra: which sign-in GaltevelAuthActivity runs. */
	public static final String LOGIN_INTENT_TYPE = "LOGIN_INTENT_TYPE";
	/**
	 * The values of LOGIN_INTENT_TYPE.
	 */
	public static final int LOGIN_INTENT_TYPE_GOOGLE = 0;
	public static final int LOGIN_INTENT_TYPE_FACEBOOK = 1;
	/** Intent extra: true opens the member screen to join, false to convert a guest. */
	public static final String IS_JOIN = "IS_JOIN";
}
