package com.galtevel.core.common;

/**
 * Session state of the SDK and the addresses of the platform servers.
 */
public class CoreConstants {
	/**
	 * -1 until the game sets it.
	 */
	public static int GAME_ID = -1;
	public static int MARKET_ID = -1;
	public static int PLATFORM_ID = -1;
	public static int PUBLISH_ID = 0;
	// 1 = portrait (V), 2 = landscape (H)
	public static int ORIENTATION_TYPE = 1;
	public static boolean IS_DEBUG = false;

	public static String USER_KEY = null;
	public static String USER_ID = null;
	public static int WorldCode = 0;
	public static int ServerCode = 0;
	public static String CharKey = null;
	public static String NATION_CODE = null;

	public static boolean IsBannerVisibleOnAppStarted = true;
	public static boolean IsNoticeVisibleOnAppStarted = true;
	public static boolean IsFloatingVisible = true;

	private static boolean live = true;

	/**
	 * Switches every BaseURL between the live and the test servers.
	 */
	public static void setLive(boolean b) {
		// The URLs are strings built in load, so changing live without reloading would leave them
		// as they were.
		live = b;
		BaseURL.load();
	}

	public static boolean isLive() {
		return live;
	}

	/**
	 * Every address comes from one setting, the system property "galtevel.server" (the platform
	 * server's base address); the test set lies under its "/qa" path.
	 */
	public static class BaseURL {
		public static String AUTH_URL;
		public static String AUTH_WEB_URL;
		public static String BANNER_URL;
		public static String COUPON_URL;
		public static String FAQ_URL;
		public static String FLOATING_FRIEND_INVITE_URL;
		public static String FLOATING_URL;
		public static String IAP_LOG_URL;
		public static String NOTICE_URL;
		public static String OFFER_WALL_LOG_URL;
		public static String OFFER_WALL_URL;
		public static String PUSH_URL;
		public static String VIP_URL;

		static {
			// Runs once, when BaseURL is first used, with live as it is then.
			load();
		}

		static void load() {
			String base = System.getProperty("galtevel.server", "http://127.0.0.1:8765") + (live ? "" : "/qa");
			AUTH_URL = base + "/api";
			AUTH_WEB_URL = base + "/web";
			BANNER_URL = base + "/banner";
			COUPON_URL = base + "/coupon";
			FAQ_URL = base + "/cs";
			FLOATING_FRIEND_INVITE_URL = base + "/invite";
			FLOATING_URL = base + "/floating";
			IAP_LOG_URL = base + "/iap";
			NOTICE_URL = base + "/notice";
			OFFER_WALL_LOG_URL = base + "/offerwall/log";
			OFFER_WALL_URL = base + "/offerwall";
			PUSH_URL = base + "/push";
			VIP_URL = base + "/vip";
		}
	}
}
