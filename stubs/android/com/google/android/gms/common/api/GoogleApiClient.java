// Stand-in for Google Play services' GoogleApiClient (Google sign-in is not served here): connect()
// signs in the device's Google account (accountId, accountName), hands its ID token to the
// server-auth callbacks, then reports onConnected on the main thread. The ID token is an unsigned
// JWT whose payload holds "sub" and "name". Once the app's access is revoked, this client can't
// connect again: that would need the user to sign in anew, which a new client stands for.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.common.ConnectionResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleApiClient {
	public static String accountId = "109876543210987654321";
	public static String accountName = "Luna Player";

	private ConnectionCallbacks connectionCallbacks;
	private OnConnectionFailedListener connectionFailedListener;
	private boolean revoked;
	private ServerAuthCodeCallbacks serverAuthCallbacks;
	private final Set<Scope> scopes = new LinkedHashSet<Scope>();
	private boolean connected, connecting;

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public interface ServerAuthCodeCallbacks {
		CheckResult onCheckServerAuthorization(String idToken, Set<Scope> scopeSet);

		boolean onUploadServerAuthCode(String idToken, String serverAuthCode);

		class CheckResult {
			public static CheckResult newAuthNotRequiredResult() {
				return new CheckResult();
			}
		}
	}

	public static class Builder {
		private final GoogleApiClient client = new GoogleApiClient();

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			client.connectionCallbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			client.connectionFailedListener = listener;
			return this;
		}

		public <O> Builder addApi(Api<O> api, O options) {
			return this;
		}

		/**
		 * APIs are ignored, so every client connects the same way.
		 */
		public Builder addApi(Api<?> api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			client.scopes.add(scope);
			return this;
		}

		public Builder requestServerAuthCode(String serverClientId, ServerAuthCodeCallbacks callbacks) {
			client.serverAuthCallbacks = callbacks;
			return this;
		}

		public GoogleApiClient build() {
			return client;
		}
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}

	public void connect() {
		if (connected || connecting) return;
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!connecting) return;
				if (revoked) {
					connecting = false;
					if (connectionFailedListener != null) connectionFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
					return;
				}
				// The check's result is ignored and no server auth code is made, so
				// onUploadServerAuthCode never runs.
				if (serverAuthCallbacks != null) serverAuthCallbacks.onCheckServerAuthorization(idToken(), scopes);
				connecting = false;
				connected = true;
				if (connectionCallbacks != null) connectionCallbacks.onConnected(null);
			}
		});
	}

	public void disconnect() {
		connected = false;
		connecting = false;
	}

	/** The app's access is revoked: the client disconnects and can't connect again. */
	public void revoke() {
		revoked = true;
		disconnect();
	}

	public void reconnect() {
		disconnect();
		connect();
	}

	private static String idToken() {
		try {
			String payload = new JSONObject().put("sub", accountId).put("name", accountName).toString();
			int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
			return Base64.encodeToString("{\"alg\":\"none\"}".getBytes("UTF-8"), flags) + "."
					+ Base64.encodeToString(payload.getBytes("UTF-8"), flags) + ".";
		} catch (JSONException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
