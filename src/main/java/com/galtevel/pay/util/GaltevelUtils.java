/*
 * Static helpers: a device identifier hashed into a UUID string, a stack trace string for logging,
 * and toasts posted to the UI thread. The abstract class with a private constructor cannot be
 * instantiated.
 */
package com.galtevel.pay.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.StatusUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.UUID;

public abstract class GaltevelUtils {
	private GaltevelUtils() {}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static String createDeviceUUID(Context ctx) {
		StatusUtils deviceStatus = new StatusUtils(ctx);
		String deviceID = deviceStatus.getDeviceID();
		String uuidResult = null;

		if (deviceID == null || deviceID.length() == 0) {
			// 먼저 무선랜 맥어드레스를 가져와보기(와이파이가 있을경우에만)
			WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null) {
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if (wifiInfo != null) {
					deviceID = wifiInfo.getMacAddress();
				}
			}
		}

		if (deviceID == null || deviceID.length() == 0) {
			// 안드로이드 아이디 조회
			deviceID = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

			// 특정 안드로이드 아이디일 경우 대안 방법으로 대체 시키기
			if ("9774d56d682e549c".equals(deviceID)) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) { // 시리얼번호 return
					deviceID = Build.SERIAL;
				} else {
					// SystemProperties에서 시리얼번호 조회
					Class<?> c = null;
					try {
						c = Class.forName("android.os.SystemProperties");
						Method get = c.getMethod("get", String.class, String.class);
						deviceID = (String) get.invoke(c, "ro.serialno", "unknown");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		try {
			// If the UTF-8 encoding fails, uuidResult stays null and null is returned.
			uuidResult = UUID.nameUUIDFromBytes(deviceID.getBytes("utf-8")).toString().replace("-", "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return uuidResult;
	}

	
	/**
	 * @return log
	 */
	public static String logTrace() {
		// Passes the current thread's stack trace to CLog.getTrace, which decides the format.
		return CLog.getTrace(Thread.currentThread().getStackTrace());
	}
	
	/**
	 * show toast message
	 *
	 * @param activity
	 * @param msg
	 *            message
	 */
	public static void showToast(final Activity activity,final String msg) {
		
		// The short form always uses the long toast duration.
		showToast(activity, msg, true);
	}

	/**
	 * show toast message
	 *
	 * @param activity
	 * @param msg
	 *            message
	 * @param isLongShow
	 *            if true, show message for a long time.
	 */

	public static void showToast(final Activity activity, final String msg, final boolean isLongShow) {
		// Posting to the UI thread lets callers on any thread show a toast.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, isLongShow ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		});
	}

}
