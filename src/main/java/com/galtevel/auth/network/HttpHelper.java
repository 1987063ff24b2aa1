/*
 * Builds each auth request as a flat JSON object of string values and posts it through an
 * AsyncTask. The background step calls HttpRequest.doPost and stores the status, body and message
 * in a ResultData. onPostExecute then chooses between the listener's onSuccess and onFailure.
 * Login requests also record their kind in the static requestType, which the next login request
 * overwrites.
 */
package com.galtevel.auth.network;

import android.content.Context;
import android.os.AsyncTask;

import com.galtevel.auth.version.SDK;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.StatusUtils;
import com.galtevel.core.common.Utils;
import com.galtevel.core.network.HttpRequest;
import com.galtevel.ingamesp.agree.network.HttpHelper.HttpHelperListener;
import com.galtevel.ingamesp.agree.network.HttpHelper.ResultData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The auth server's requests: each posts JSON to AUTH_URL + "/auth/..." off the UI thread and
 * reports to its own listener on the UI thread, onSuccess for HTTP 200 and onFailure otherwise.
 */
public class HttpHelper {
	private static final int HTTP_STATUS_OK = 200;
	/**
	 * Stays as the status when doPost returns null, so a request that got no response goes to
	 * onFailure.
	 */
	public static final int RESULT_UNKNOWN_ERROR = 8999;

	/** The kind of the last login request: 100 token, 101 ID, 102 guest, 103 Facebook, 104 Google. */
	public static int requestType;

	private static HttpHelper mInstance;

	/**
	 * Lazily created, one instance per process; synchronized so concurrent first calls share one
	 * instance.
	 */
	public static synchronized HttpHelper getInstance() {
		if (mInstance == null) {
			mInstance = new HttpHelper();
		}
		return mInstance;
	}

	public void requestAuthInfo(Context context, HttpHelperListener listener, int gameId) {
		// The int game id becomes a string, so the body reads {"gid":"7"}; every value in every
		// request is a String.
		post("/auth/info", listener, "gid", gameId + "");
	}

	public void requestToken(Context context, HttpHelperListener listener, String accessToken, String gameId) {
		// Set before the request is sent, so it records the attempt even when it fails; join,
		// convert, info and logout requests leave it unchanged.
		requestType = 100;
		post("/auth/login/token", listener, "gid", gameId, "at", accessToken);
	}

	public void requestLoginGuest(Context context, HttpHelperListener listener, String gameId) {
		requestType = 102;
		// The device key is the telephony device id, or ANDROID_ID when that is null or empty.
		post("/auth/login/guest", listener, "gid", gameId, "duk", new StatusUtils(context).getDeviceID());
	}

	public void requestLoginByGaltevel(Context context, HttpHelperListener listener, String id, String password, String gameId) {
		requestType = 101;
		post("/auth/login/galtevel", listener, "gid", gameId, "id", id, "pw", password);
	}

	public void requestLoginByFacebook(Context context, HttpHelperListener listener, String facebookToken, String gameId) {
		requestType = 103;
		post("/auth/login/facebook", listener, "gid", gameId, "fat", facebookToken);
	}

	public void requestLoginByGoogle(Context context, HttpHelperListener listener, String googleIdToken, String gameId, String googleName) {
		requestType = 104;
		post("/auth/login/google", listener, "gid", gameId, "gt", googleIdToken, "gname", googleName);
	}

	public void requestJoinByGaltevel(Context context, HttpHelperListener listener, String id, String password, String email, String gameId) {
		post("/auth/join/galtevel", listener, "gid", gameId, "id", id, "pw", password, "email", email);
	}

	public void requestConvertByGaltevel(Context context, HttpHelperListener listener, String userNo, String id, String password, String email, String gameId) {
		post("/auth/convert/galtevel", listener, "gid", gameId, "no", userNo, "id", id, "pw", password, "email", email);
	}

	public void requestConvertByFacebook(Context context, HttpHelperListener listener, String facebookToken, String accessToken, String gameId) {
		post("/auth/convert/facebook", listener, "gid", gameId, "fat", facebookToken, "at", accessToken);
	}

	public void requestConvertByGoogle(Context context, HttpHelperListener listener, String googleIdToken, String accessToken, String gameId, String googleName) {
		post("/auth/convert/google", listener, "gid", gameId, "gt", googleIdToken, "at", accessToken, "gname", googleName);
	}

	public void requestLogout(Context context, HttpHelperListener listener, String gameId) {
		// The stored session and access tokens are read when logout is called.
		post("/auth/logout", listener, "gid", gameId, "st", Utils.getInstance().loadSessionToken(context), "at",
				Utils.getInstance().loadAccessToken(context));
	}

	/** keyValues holds the body's keys and values in turn. */
	private void post(String path, HttpHelperListener listener, String... keyValues) {
		JSONObject body = new JSONObject();
		try {
			// Pairs are read two at a time; for example, ("gid","7","at","x") becomes
			// {"gid":"7","at":"x"}. With org.json, put with a null value removes the key, so a
			// null argument leaves its key out of the body.
			for (int i = 0; i < keyValues.length; i += 2) {
				body.put(keyValues[i], keyValues[i + 1]);
			}
		} catch (JSONException e) {
			// Thrown on a null key, turned into an unchecked exception for the caller.
			throw new IllegalArgumentException(e);
		}
		new AsyncJson(listener).execute(CoreConstants.BaseURL.AUTH_URL + path, body.toString());
	}

	class AsyncJson extends AsyncTask<String, Void, ResultData> {
		private final HttpHelperListener listener;

		AsyncJson(HttpHelperListener listener) {
			this.listener = listener;
		}

		@Override
		protected ResultData doInBackground(String... req) {
			ResultData result = new ResultData();
			// Starts as RESULT_UNKNOWN_ERROR, and is replaced only when a response arrives.
			result.httpStatus = RESULT_UNKNOWN_ERROR;
			HttpRequest.HttpHeader header = new HttpRequest.HttpHeader();
			header.addProperty("Content-Type", "application/json");
			// Every request carries the SDK version from SDK.VERSION.
			header.addProperty("X-SDK-Version", SDK.VERSION);
			HttpRequest.HttpResponse response = HttpRequest.doPost(req[0], req[1], header);
			if (response != null) {
				result.httpStatus = response.getStatusCode();
				result.resultBody = response.getContent();
				// The message is the status code, a space, then the response message.
				result.resultMsg = response.getStatusCode() + " " + response.getMessage();
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResultData result) {
			// Only exactly 200 counts as success; 201, 204 and the 8999 default all go to
			// onFailure.
			if (result.httpStatus == HTTP_STATUS_OK) {
				listener.onSuccess(result);
			} else {
				listener.onFailure(result);
			}
		}
	}
}
