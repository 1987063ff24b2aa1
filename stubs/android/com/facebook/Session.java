// Stand-in for the Facebook SDK 3.x Session (Facebook sign-in is not served here): it signs in the
// device's Facebook user (deviceUserId, deviceUserName) and caches the token as the SDK does. The
// token carries the user, since no Graph API can be asked who holds it: "fb." + base64url of
// {"id","name"}.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class Session {
	public static String deviceUserId = "100000000000001";
	public static String deviceUserName = "Luna Fan";

	private static Session active;
	private final Context context;
	private SessionState state = SessionState.CREATED;
	private String accessToken;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		/**
		 * The permissions are ignored here, whereas the SDK asks the user for them at login.
		 */
		public OpenRequest setPermissions(String... permissions) {
			return this;
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior behavior) {
			return this;
		}

		public OpenRequest setDefaultAudience(SessionDefaultAudience audience) {
			return this;
		}
	}

	public Session(Context context) {
		this.context = context.getApplicationContext();
		accessToken = cache(context).getString("token", null);
		if (accessToken != null) state = SessionState.CREATED_TOKEN_LOADED;
	}

	private static SharedPreferences cache(Context context) {
		return context.getSharedPreferences("com.facebook.SessionTokenCache", Context.MODE_PRIVATE);
	}

	public static Session getActiveSession() {
		return active;
	}

	public static void setActiveSession(Session session) {
		active = session;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/** Signs the device's user in and reports the opened session on the main thread. */
	public void openForRead(OpenRequest request) {
		// Reopening an already opened session is allowed here, whereas the SDK throws.
		if (accessToken == null) {
			try {
				String user = new JSONObject().put("id", deviceUserId).put("name", deviceUserName).toString();
				accessToken = "fb." + Base64.encodeToString(user.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
			} catch (JSONException | java.io.UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
			cache(context).edit().putString("token", accessToken).commit();
		}
		open(request.callback);
	}

	private void open(final StatusCallback callback) {
		state = SessionState.OPENED;
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.call(Session.this, state, null);
				}
			});
		}
	}

	/** The cached session, opened; with allowLoginUI a sign-in when nothing is cached. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		if (session.accessToken == null && !allowLoginUI) return null;
		setActiveSession(session);
		OpenRequest request = new OpenRequest(activity).setCallback(callback);
		session.openForRead(request);
		return session;
	}

	public static Session openActiveSessionFromCache(Context context) {
		Session session = new Session(context);
		if (session.accessToken == null) return null;
		setActiveSession(session);
		session.open(null);
		return session;
	}

	public void closeAndClearTokenInformation() {
		// No status callback hears of the close, unlike in the SDK.
		state = SessionState.CLOSED;
		accessToken = null;
		cache(context).edit().clear().commit();
	}

	/** No login activity runs in the stand-in, so no result is its own. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
