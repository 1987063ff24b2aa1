package com.galtevel.core.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device status that requests carry: device id, phone number, carrier, language, model.
 */
public class StatusUtils {
	/**
	 * Static, so all instances share it; null until loadPhoneNumber succeeds.
	 */
	private static String phoneNumber = null;
	private final Context mContext;

	public StatusUtils(Context context) {
		mContext = context;
	}

	/**
	 * Reads the line number once READ_PHONE_STATE is granted; a device that refuses gives none.
	 */
	public static void loadPhoneNumber(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception leaves the value read before.
			phoneNumber = tm.getLine1Number();
		} catch (Exception e) {
			CLog.e("", e.toString());
		}
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * The telephony device id, or ANDROID_ID where the device doesn't give it.
	 */
	public String getDeviceID() {
		String id = null;
		try {
			// A SecurityException or a missing service is caught here and leads to the ANDROID_ID
			// fallback.
			id = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			CLog.e("", e.toString());
		}
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id;
	}

	/**
	 * MCC+MNC of the network, e.g. "45005".
	 */
	public String getCarrierCode() {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// "" when there is no telephony service.
		return tm == null ? "" : tm.getNetworkOperator();
	}

	public String getLanguageName() {
		return Common.getLanguageName(mContext);
	}

	public String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public String getModel() {
		return Build.MODEL;
	}

	public String getOSVersion() {
		return Build.VERSION.RELEASE;
	}
}
