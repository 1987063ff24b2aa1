// Stand-in for the GCM client library's GCMRegistrar (Google Cloud Messaging is not served here).
// register() gets the device a registration id and delivers it to the app as GCM does: a
// com.google.android.c2dm.intent.REGISTRATION broadcast to the app's package.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.security.SecureRandom;

public final class GCMRegistrar {
	static final String PREFERENCES = "com.google.android.gcm";

	/**
	 * Checks nothing, whereas the library throws on devices without GCM support.
	 */
	public static void checkDevice(Context context) {
	}

	/** The app must declare its C2D_MESSAGE permission, which guards its GCM broadcasts. */
	public static void checkManifest(Context context) {
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			context.getPackageManager().getPermissionInfo(permission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("regId", "");
	}

	static void setRegistrationId(Context context, String regId) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("regId", regId).commit();
	}

	public static void register(Context context, String... senderIds) {
		// The sender ids are ignored.
		byte[] token = new byte[96];
		new SecureRandom().nextBytes(token);
		String regId = "APA91b" + Base64.encodeToString(token, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
		context.sendBroadcast(new Intent(GCMBroadcastReceiver.ACTION_REGISTRATION).setPackage(context.getPackageName())
				.addCategory(context.getPackageName()).putExtra("registration_id", regId));
	}
}
