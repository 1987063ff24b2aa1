/*
 * Shared constants for the in-game service code: version parts, asset and file path prefixes,
 * colours, and preference and key names.
 */
package com.galtevel.ingamesp;

public interface GaltevelInGameSPConstants
{
	// 버전 정보
	public interface SDK
	{
		/**
		 * Interface fields are implicitly public, static and final.
		 */
		int Major = 2;
		int Minor = 7;
		int Build = 1;
		String Status = null;

		/**
		 * Joined from the parts as "2.7.1"; Status is not included.
		 */
		String VERSION = new StringBuilder().append(Major).append('.').append(Minor).append('.').append(Build).toString();
	}

	public static final int OSType = 2;

	public static final String GAME_LIST_URL = "http://games.example/";
	public static final String InGameSPUnityObjectName = "InGameSPAndroidPlugin";

	public static final String AssetsPath = "galtevel/ingamesp/";
	public static final String AssetsImagePath = AssetsPath + "image/";

	public static final String FilePath = "galtevel/ingamesp/";
	/**
	 * Later paths nest on this one, so FloatingMenuIconImagePath is FilePath followed by
	 * "fm/image/icon/".
	 */
	public static final String FileFloatingPath = FilePath + "fm/";

	public static final String FileBannerImagePath = FilePath + "banner/image/";
	public static final String FloatingMenuIconImagePath = FileFloatingPath + "image/icon/";

	public static final int BlueColor = 0xFF002361;
	public static final int WhiteColor = 0xFFF3F4F8;
	public static final int GrayColor = 0x7E00235F;

	public static final String FloatingAlarmPrefName = "galtevel.pref.floating.alarm";
	public static final String ServiceAgreementPrefName = "galtevel.pref.sms_agreement";
	public static final String PackageNameKey = "galtevel_pkg";
}
