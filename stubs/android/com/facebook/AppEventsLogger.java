// Stand-in for the Facebook SDK 3.x AppEventsLogger: keeps the app's activations on the device,
// since Facebook's servers are not served here.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public class AppEventsLogger {
	public static void activateApp(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.facebook.AppEventsLogger", Context.MODE_PRIVATE);
		// Only counted here, whereas the SDK sends the activation to Facebook.
		prefs.edit().putInt("activations", prefs.getInt("activations", 0) + 1).commit();
	}
}
