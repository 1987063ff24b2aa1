/*
 * Singleton that opens CWebViewActivity, passing type, URL, title, POST body and orientation as
 * Intent extras. Public show methods choose the type and URL. The private startActivity overloads
 * build the body by type: coupon (3) gets an encrypted JSON field p, agreement (0) gets device
 * form fields, and the rest get plain pairs from makeLocalData. showWebPageWebView first sends
 * browser links to an outside app. showOfferWall passes only the type, because the activity builds
 * that request itself.
 */
package com.galtevel.ingamesp.cwebview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.Crypto;
import com.galtevel.core.common.StatusUtils;
import com.galtevel.core.common.Utils;
import com.galtevel.ingamesp.util.LinkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CWebViewController {
	/**
	 * Sentinel for "no orientation requested". It is a value none of the platform's screen
	 * orientation constants use.
	 */
	public static final int NO_ORIENTATION_VALUE = -1001;

	/**
	 * Paths appended to the base URLs from CoreConstants.
	 */
	private static final String COUPON_LIST_URL = "/Promotion/List";
	private static final String NEWS_NOTICE_URL = "/Board/List?boardId=1";
	private static final String NEWS_EVENT_URL = "/Board/List?boardId=2";

	/**
	 * Created eagerly, so getInstance always returns this single object.
	 */
	private static final CWebViewController instance = new CWebViewController();

	private CWebViewController() { }
	public static synchronized CWebViewController getInstance() {
		return instance;
	}

	/**
	 * paramsByJson calls this twice, once for the log and once for Dt, so the two values can
	 * differ by a second.
	 */
	private String makeCurrentTime(){
		//현재시간을 구합니다.
		Calendar myCalendar = Calendar.getInstance();
		// Uses the device's default time zone, so the same instant can be formatted differently on
		// different devices; the digits are Latin whatever the locale.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		return formatter.format(myCalendar.getTime());
	}

	/**
	 * Returns a string that begins with '&', for example "&Gid=…&Ln=…&Mcnc=…&dk=…&osType=1&Mid=…".
	 * Values are appended exactly as returned, without URL-encoding.
	 */
	private String makeLocalData(Context context) {
		StatusUtils utils = new StatusUtils(context);
		String strLn = utils.getLanguageName();
		String strMcnc = utils.getCarrierCode();

		String strDk = utils.getDeviceID();

		String gid = "&Gid=" + CoreConstants.GAME_ID;
		String strPostData = gid + "&Ln=" + strLn + "&Mcnc=" + strMcnc + "&dk=" + strDk + "&osType=1&Mid=" + CoreConstants.MARKET_ID;
		return strPostData;
	}

	/**
	 * Encrypts the JSON from paramsByJson and URL-encodes it as form field p, the same shape as
	 * the activity's offerwall body.
	 */
	private String makeLocalDataForCoupon(Context context) {
		String strPostData = paramsByJson(context);
		String strEncryptJson = new Crypto().encryptWebAESToString(strPostData);
		try {
			strEncryptJson = URLEncoder.encode(strEncryptJson, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "p=" + strEncryptJson;
	}

	/**
	 * Unlike makeLocalData, this body starts with "gid=" and has no leading '&'. It adds
	 * manufacturer, model and OS release from Build.
	 */
	private String makePostDataForAgreement(Context context) {
		StatusUtils utils = new StatusUtils(context);

		String gid = "gid=" + CoreConstants.GAME_ID;
		String strDk = "&duk=" + utils.getDeviceID();
		String strMName = "&mf=" + Build.MANUFACTURER;
		String strMID = "&m=" + Build.MODEL;
		String strOS = "&os=Android";
		String strOSVer = "&osv=" + Build.VERSION.RELEASE;
		String strPostData = gid + strDk + strMName + strMID + strOS + strOSVer;

		return strPostData;
	}

	/**
	 * Mid is stored as a string through concatenation, while the other constants are put as they
	 * are. If a put throws, "" is returned.
	 */
	private String paramsByJson(Context context) {
		String date = makeCurrentTime();
		Log.e("date", date);

		String jsonString = "";
		StatusUtils statusUtils = new StatusUtils(context);
		String deviceID = statusUtils.getDeviceID();
		String uuid = Utils.getInstance().getUUID(context);
		JSONObject jsonObjSend = new JSONObject();
		try {
			jsonObjSend.put("Gid", CoreConstants.GAME_ID);
			jsonObjSend.put("Ln", statusUtils.getLanguageName());
			jsonObjSend.put("Mcnc", statusUtils.getCarrierCode());
			jsonObjSend.put("Dk", deviceID);
			jsonObjSend.put("Pid", CoreConstants.PLATFORM_ID);
			jsonObjSend.put("Uk", CoreConstants.USER_KEY);
			jsonObjSend.put("Uid", CoreConstants.USER_ID);
			jsonObjSend.put("Duk",uuid);
			jsonObjSend.put("Dt", makeCurrentTime());
			jsonObjSend.put("Mid", "" + CoreConstants.MARKET_ID);
			jsonObjSend.put("worldCode", CoreConstants.WorldCode);
			jsonObjSend.put("serverCode", CoreConstants.ServerCode);
			jsonObjSend.put("charKey", CoreConstants.CharKey);
			jsonString = jsonObjSend.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonString;
	}

	public static void setLanguageName(Context context, String languageId) {
		Common.setLanguageName(context, languageId);
	}

	/**
	 * Defaults the title to "EVENT" and requests no orientation.
	 */
	private void startActivity(Context context, String strURL, int type) {
		startActivity(context, strURL, type, "EVENT", CWebViewController.NO_ORIENTATION_VALUE);
	}

	/**
	 * Chooses the POST body builder from the type, as described in the overview.
	 */
	private void startActivity(Context context, String strURL, int type, String title, int orientation) {
		String postData = "";
		if (type == 3) { // coupon
			postData = makeLocalDataForCoupon(context);
		} else if (type == 0) { // agreement
			postData = makePostDataForAgreement(context);
		} else {
			postData = makeLocalData(context);
		}
		startActivity(context, strURL, type, title, postData, orientation);
	}

	/**
	 * NEW_TASK is required when context is not an Activity. CLEAR_TOP closes any activities that
	 * sit above an existing CWebViewActivity in that task.
	 */
	private void startActivity(Context context, String strURL, int type, String title, String postData, int orientation) {
		Intent startIntent = new Intent();
		startIntent.setClass(context, CWebViewActivity.class);
		startIntent.putExtra("webViewType", type);
		startIntent.putExtra("webViewUrl", strURL);
		startIntent.putExtra("title", title);
		startIntent.putExtra("postData", postData);
		startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startIntent.putExtra("orientation", orientation);
		context.startActivity(startIntent);
	}

	private void startNewActivity(Context context, String strURL) {
		try {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
			browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(browserIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showCoupon(Context context, int platformId, String userKey, String userId, int marketId) {
		startActivity(context, CoreConstants.BaseURL.COUPON_URL + COUPON_LIST_URL, 3);
	}

	public void showCouponWebViewForBanner(Context context, int publishId, String publishKey, String userKey, String couponUrl, int platformId) {
		startActivity(context, couponUrl, 3);
	}

	/**
	 * Passes the caller's postData through unchanged, so no body is built for type 5.
	 */
	public void showMyInfoWebView(Context context, String address, String title, String postData) {
		startActivity(context, address, 5, title, postData, CWebViewController.NO_ORIENTATION_VALUE);
	}

	public void showNewsWebViewWithBanner(Context context, String address) {
		startActivity(context, address, 1);
	}

	public void showNewsWebViewWithEvent(Context context) {
		startActivity(context, CoreConstants.BaseURL.NOTICE_URL + NEWS_EVENT_URL, 1);
	}

	public void showNewsWebViewWithNotice(Context context, int marketId) {
		startActivity(context, CoreConstants.BaseURL.NOTICE_URL + NEWS_NOTICE_URL, 1);
	}

	/**
	 * Sends no URL, title, body or orientation, because CWebViewActivity builds the offerwall
	 * request for type 4 itself. Only NEW_TASK is set, with no CLEAR_TOP.
	 */
	public void showOfferWall(Context context, int publishId, int platformId, String userKey, String userId) {
		Intent startIntent = new Intent(context, CWebViewActivity.class);
		startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startIntent.putExtra("webViewType", 4);
		startIntent.putExtra("publishid", publishId);
		startIntent.putExtra("platformid", platformId);
		startIntent.putExtra("userkey", userKey);
		startIntent.putExtra("userid", userId);
		context.startActivity(startIntent);
	}

	/**
	 * If isBrowserLink throws, the link counts as not a browser link and opens in-app as type 2
	 * with the title "EVENT". The WebView clients do the opposite and send such URLs outside.
	 */
	public void showWebPageWebView(Context context, String address) {
		boolean isBrowserLink = false;
		try {
			isBrowserLink = LinkUtils.getInstance().isBrowserLink(address);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (isBrowserLink) {
			startNewActivity(context, address);
		} else {
			startActivity(context, address, 2);
		}
	}

	/**
	 * Delegates with no orientation requested.
	 */
	public void showWebPageWebView(Context context, String address, String title) {
		showWebPageWebView(context, address, title, CWebViewController.NO_ORIENTATION_VALUE);
	}

	/**
	 * Same routing as the two-argument version, but carries the caller's title and orientation.
	 */
	public void showWebPageWebView(Context context, String address, String title, int orientation) {
		boolean isBrowserLink = false;
		try {
			isBrowserLink = LinkUtils.getInstance().isBrowserLink(address);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isBrowserLink) {
			startNewActivity(context, address);
		} else {
			startActivity(context, address, 2, title, orientation);
		}
	}
}
