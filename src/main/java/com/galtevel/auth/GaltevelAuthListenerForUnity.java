/*
 * Forwards auth events to Unity by calling UnitySendMessage on the object
 * "GaltevelSDKAndroidManager". Each event uses its own method name. Login and reboot send a JSON
 * object, while the other events send plain strings. A single instance is created when the class
 * loads and is returned by getInstance.
 */
package com.galtevel.auth;

import com.galtevel.core.common.CLog;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class GaltevelAuthListenerForUnity implements GaltevelAuthListener{

	private static GaltevelAuthListenerForUnity mInstance = new GaltevelAuthListenerForUnity();
	
	private static final String ListenerNameForUnity = "GaltevelSDKAndroidManager";
	
	private GaltevelAuthListenerForUnity(){}
	
	public static synchronized GaltevelAuthListenerForUnity getInstance(){
		if(mInstance == null)
			mInstance = new GaltevelAuthListenerForUnity();
		
		return mInstance;
	}
	
	/**
	 * The Unity side parses the payload keys "sessionToken", "extendToken" and "userType".
	 */
	public void onReboot(String sessionToken, String extendToken, String userType) {
		CLog.d();
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("sessionToken", sessionToken);
			obj.put("extendToken", extendToken);
			obj.put("userType", userType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If a put fails, the exception is only printed and the object is sent as it stands.
		UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onReboot", obj.toString());
	}

	/**
	 * Sends the same three-key JSON payload as onReboot, but to the "onLoginSuccess" method.
	 */
	public void onLoginSuccess(String sessionToken, String extendToken, String userType) {
		CLog.d();
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("sessionToken", sessionToken);
			obj.put("extendToken", extendToken);
			obj.put("userType", userType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onLoginSuccess", obj.toString());
	}

	public void onLogoutSuccess() {
		CLog.d();
		// The payload is always the literal "ok"; Unity gets no data with this event.
		UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onLogoutSuccess", "ok");
	}

	public void onFailure(int resultCode, String resultMsg) {
		CLog.d("", resultCode + " / " + resultMsg);
		// Only resultCode reaches Unity, as a decimal string. resultMsg is logged and not
		// forwarded.
		UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onFailure", resultCode+"");
	}

	public void onInitAuthSuccess(boolean useGuestLogin, boolean useAccountLogin) {
		// Sends the two flags as one comma-joined string, guest login first. For example, guest on
		// and account off gives "true,false".
		UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onInitAuthSuccess", useGuestLogin+","+useAccountLogin);
	}

	public void onInitAuthFailed() {
		// The payload repeats the event name.
		UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onInitAuthFailed", "onInitAuthFailed");
	}

}
