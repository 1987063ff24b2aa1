/*
 * Unity-facing subclasses of the nested GaltevelSDK classes, whose static methods the Unity side
 * calls through the Android bridge. Each wrapper passes its arguments to an inherited overload
 * together with a listener, and that listener turns every SDK callback into
 * UnityPlayer.UnitySendMessage on one GameObject with a method name and a string payload. Pay
 * reuses one shared callback for both purchase kinds. The Auth and nation-code paths read
 * GaltevelSDK.activity, so that field must be set before they are used.
 */
package com.galtevel.sdk;

import com.galtevel.auth.GaltevelAuthListenerForUnity;
import com.galtevel.auth.common.AuthCommon;
import com.galtevel.core.common.CLog;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.permission.PermissionUtil;
import com.galtevel.ingamesp.agree.AgreeViewListener;
import com.galtevel.ingamesp.banner.FullBannerListener;
import com.galtevel.ingamesp.exitpopup.ExitPopupListener;
import com.galtevel.ingamesp.floating.FloatingListener;
import com.galtevel.pay.IPayCallback;
import com.galtevel.pay.IProductCallback;
import com.galtevel.pay.PayInfo;
import com.galtevel.push.GaltevelPushListenerByUnity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class GaltevelSDKUnityPlugin {

	/**
	 * GameObject name for every message sent from this class; the second UnitySendMessage argument
	 * names the C# method and the third is the string payload, left empty where a callback carries
	 * no data.
	 */
	static final String ListenerNameForUnity = "GaltevelSDKAndroidManager";
	/**
	 * Unity 전용 GaltevelPush 클래스 
	 */
	public static class Push extends com.galtevel.sdk.GaltevelSDK.Push{
		static {
			// Runs once when the class is first loaded, so push events go to the Unity listener
			// even if setGaltevelPushListener is never called explicitly.
			setGaltevelPushListener();
		};

		public static void setGaltevelPushListener() {
			CLog.d();
			setGaltevelPushListener(GaltevelPushListenerByUnity.getInstance());
		};
	}

	/**
	 * Unity 전용 GaltevelInGameSP 클래스 
	 */
	public static class InGameSP extends com.galtevel.sdk.GaltevelSDK.InGameSP{
		public static void initExitPopup(){
			CLog.d();

			// Each popup callback becomes a message with an empty payload, so the C# side learns
			// only which of the two events happened.
			IGS.initExitPopup(new ExitPopupListener() {

				@Override
				public void exitApplication() {
					UnityPlayer.UnitySendMessage(ListenerNameForUnity, "exitApplication", "");
				}

				@Override
				public void onPopupDismissed() {
					UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onExitPopupDismissed", "");
				}
			});
		}

		/**
		 * locationType and locationY pass unchanged to the inherited overload; its success and
		 * failure callbacks arrive in Unity as onFloatingSuccess and onFloatingFailure.
		 */
		public static void initFloatingMenu(int locationType, int locationY) {
			initFloatingMenu(locationType, locationY, new FloatingListener() {

				@Override
				public void onFailure() {
					UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onFloatingFailure", "");
				}

				@Override
				public void onSucess() {
					UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onFloatingSuccess", "");
				}
			});
		}

		public static void showAgreement(){
			showAgreement(new AgreeViewListener() {

				@Override
				public void onClosedAgreement() {
					// The payload is the fixed text OK, because the agreement listener itself
					// carries no data.
					UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onAgreementClosed", "OK");
				}
			});
		}

		public static void showFullBanner(String bannerType){
			// bannerType passes through unchanged; all three banner callbacks forward their
			// movePageUrl as the payload, so Unity tells them apart only by method name.
			showFullBanner(bannerType, new FullBannerListener() {

				@Override
				public void onMoveInGame(String movePageUrl) {
					UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onMoveInGame", movePageUrl);
				}

				@Override
				public void closeFullBannerUser(String movePageUrl) {
					UnityPlayer.UnitySendMessage(ListenerNameForUnity, "closeFullBannerUser", movePageUrl);
				}

				@Override
				public void closeFullBannerNothing(String movePageUrl) {
					UnityPlayer.UnitySendMessage(ListenerNameForUnity, "closeFullBannerNothing", movePageUrl);
				}
			});
		}
	}

	/**
	 * Unity 전용 GaltevelPay 클래스 
	 */
	public static class Pay extends com.galtevel.sdk.GaltevelSDK.Pay{
		/**
		 * Shared by pay and subscribe, so Unity receives onPaySuccess and onPayFailed in the same
		 * form for either purchase kind and cannot tell from the message which call produced it.
		 */
		private static IPayCallback mPayCallback = new IPayCallback() {

			@Override
			public void onSuccess(PayInfo payInfo) {
				// The success payload is the PayInfo's own JSON text.
				UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onPaySuccess", payInfo.toJsonString());
			}

			@Override
			public void onFailed(int errorCode, String errorDetailCode, String errorMessage) {
				// The failure payload is a JSON object such as
				// {"errorCode":3,"errorDetailCode":"x","errorMessage":"y"}; if a put throws, the
				// message is still sent with whatever keys were added before it.
				JSONObject obj = new JSONObject();
				try {
					obj.put("errorCode", errorCode);
					obj.put("errorDetailCode", errorDetailCode);
					obj.put("errorMessage", errorMessage);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onPayFailed", obj.toString());
			}
		};

		/**
		 * requestCode is not passed on; results reach Unity only as onProductInfoResult with the
		 * raw JSON string.
		 */
		public static void requestProductInfos(int requestCode, String[] productIds) {
			requestProductInfo(productIds, new IProductCallback() {

				@Override
				public void onResponse(String jsonString) {
					UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onProductInfoResult", jsonString);
				}
			});
		}

		public static void pay(String productId, String productInfo, String option) {
			pay(productId, productInfo, option, mPayCallback);
		}

		public static void subscribe(String productId, String option) {
			subscribe(productId, option, mPayCallback);
		}

		public static void deletePayInfoForUnity(String orderId) {
			deletePayInfo(orderId);
		};

		/**
		 * Returns the string straight to the calling Unity code instead of sending a message, so
		 * unlike the other wrappers this one is synchronous.
		 */
		public static String getUnfinishedPayInfosForUnity() {
			return pay.getUnfinishedPayInfosAsString();
		};
	}

	/**
	 * Unity 전용 GaltevelAuth 클래스 
	 */
	public static class Auth extends com.galtevel.sdk.GaltevelSDK.Auth{
		public static void initAuth() {

			// Each Auth call is posted to the UI thread because Unity invokes these methods off
			// it; GaltevelSDK.activity must already be set.
			GaltevelSDK.activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					galtevelAuth.initAuth(GaltevelSDK.activity, GaltevelAuthListenerForUnity.getInstance());
				}
			});
		}

		/**
		 * Posted to the UI thread like initAuth; this call passes no listener of its own.
		 */
		public static void checkAutoLogin() {
			GaltevelSDK.activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					galtevelAuth.checkAutoLogin();
				}
			});
		}

		public static void logout(){
			GaltevelSDK.activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					galtevelAuth.logout(GaltevelSDK.activity);
				}
			});
		}

		public static void showGuestLoginView(){
			GaltevelSDK.activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					galtevelAuth.showGuestLoginView();
				}
			});
		}
	}

	/**
	 * Unity 전용 Core 클래스 
	 */
	public static class Core extends com.galtevel.sdk.GaltevelSDK.Core{

		/**
		 * The rationale text and button label go to the inherited overload along with a callback
		 * that reports back to Unity.
		 */
		public static void requestPermissions(int requestCode, String[] permissions, String description, String descriptionButton){
			requestPermissions(requestCode, permissions, description, descriptionButton, new PermissionUtil.PermissionRequsetCallback() {
				@Override
				public void onRequestPermissionsResult(int requestCode, boolean result) {
					// Joins the code and outcome with a pipe: request 7 granted gives 7|true,
					// denied gives 7|false, which the Unity side must split on the pipe.
					String messageStr = new StringBuilder().append(requestCode).append("|").append(result).toString();
					UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onRequestPermissionsResult", messageStr);
				}
			});
		}

		public static void setNationCode(String nationCode){
			// Writes a shared static, and the auth preference that the my-info post data reads.
			CoreConstants.NATION_CODE = nationCode;
			AuthCommon.setNationCode(GaltevelSDK.activity, nationCode);
		}
	}
}
