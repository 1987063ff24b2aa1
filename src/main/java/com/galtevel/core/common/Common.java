/*
 * Stores user and game settings as strings in the private SharedPreferences file "banner_pref" and
 * copies session and startup values into static CoreConstants fields that other code reads.
 * initCore sets those fields, saves the language through setLanguageName, which also loads that
 * language's text from assets, and loads the phone number only when READ_PHONE_STATE is granted.
 * activeAppFacebook calls an optional library through reflection, so the call does nothing more
 * than print an error when that library is absent.
 */
package com.galtevel.core.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.galtevel.core.permission.PermissionUtil;
import com.galtevel.core.text.Text;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class Common {
	
	public static boolean setLanguageName(Context c,String languageName){
		
		// "zh_CN" is rewritten to "zh-CN" before it is stored or used to load assets, and any
		// other value is kept as given.
		if(languageName.equals("zh_CN")){
			languageName = "zh-CN";
		}
		
		SharedPreferences pref = c.getSharedPreferences("banner_pref", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString("languageName", languageName);
		
		// The language text is loaded before the preference is committed, so it is read even if
		// the commit fails.
		Text.readFileFromAssets(c, languageName);
		
		// commit writes synchronously and returns false when the write fails.
		return editor.commit();
	}
	
	public static String getLanguageName(Context c){
		
		SharedPreferences pref = c.getSharedPreferences("banner_pref", Context.MODE_PRIVATE);
		
		return pref.getString("languageName", "en");
	}
	
	public static boolean setUserId(Context c,String userId){
		
		SharedPreferences pref = c.getSharedPreferences("banner_pref", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString("userId", userId);
		
		return editor.commit();
	}
	
	public static String getUserId(Context c){
		
		SharedPreferences pref = c.getSharedPreferences("banner_pref", Context.MODE_PRIVATE);
		
		// Returns "en" when no user id has been stored.
		return pref.getString("userId", "en");
	}
	
	public static boolean setUsertype(Context c,String usertype){
		
		SharedPreferences pref = c.getSharedPreferences("banner_pref", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString("userType", usertype);
		
		return editor.commit();
	}
	
	public static String getUserType(Context c){
		
		SharedPreferences pref = c.getSharedPreferences("banner_pref", Context.MODE_PRIVATE);
		
		return pref.getString("userType", "");
	}
	
	public static boolean setGameId(Context c,String gameid){
		
		SharedPreferences pref = c.getSharedPreferences("banner_pref", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString("gameId", gameid);
		
		return editor.commit();
	}
	
	public static String getGameId(Context c){
		
		SharedPreferences pref = c.getSharedPreferences("banner_pref", Context.MODE_PRIVATE);
		
		// Returns "8" when no game id has been stored.
		return pref.getString("gameId", "8");
	}
	
	public static boolean setBwId(Context c,String bwId){
		
		SharedPreferences pref = c.getSharedPreferences("banner_pref", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		// Fallback value: a pair of double-quote characters, stored if building the JSON fails.
		String s = "\"\"";
		
		try {
			JSONObject json = new JSONObject();
			// The id is stored wrapped in JSON, so setBwId(c, "77") stores {"bwid":"77"}. With
			// org.json, a null id removes the key, so "{}" is stored instead.
			json.put("bwid", bwId);
			s = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		editor.putString("bwId", s);
		
		return editor.commit();
	}
	
	public static String getBwId(Context c){
		
		SharedPreferences pref = c.getSharedPreferences("banner_pref", Context.MODE_PRIVATE);
		
		// Returns the stored JSON text, not the bare id, and gives the two-quote fallback when
		// nothing is stored.
		return pref.getString("bwId", "\"\"");
	}
	
	public static boolean setCarrierCodeForTest(Context c,String carrierCode){
		
		SharedPreferences pref = c.getSharedPreferences("banner_pref", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		String s = carrierCode;
		
		editor.putString("carrierCode", s);
		
		return editor.commit();
	}
	
	public static String getCarrierCodeForTest(Context c){
		
		SharedPreferences pref = c.getSharedPreferences("banner_pref", Context.MODE_PRIVATE);
		
		// Default used when no code has been saved for testing.
		return pref.getString("carrierCode", "45002");
	}
	
	
	/**
	 * A string that Unity saved with PlayerPrefs, which it keeps in the preferences file named
	 * after the package; def when the key is absent.
	 */
	public static String getStringPlayerPrefs(Activity a, String key, String def){
		// The file name is taken from the activity's package name, so a different package reads a
		// different file.
		SharedPreferences pref = a.getSharedPreferences(a.getPackageName(), Context.MODE_PRIVATE);
		
		return pref.getString(key, def);
	}
	
	public static void setUserInfo(String UserKey,String UserId, int WorldCode, int ServerCode, String CharKey){
		CLog.d("", "UserKey=" + UserKey + ",UserId=" + UserId + ",WorldCode=" + WorldCode + ",serverCode=" + ServerCode+"charKey="+CharKey);
		
		// These static fields are shared across the process, and each call overwrites every one of
		// them.
		CoreConstants.USER_KEY = UserKey;
		CoreConstants.USER_ID = UserId;
		CoreConstants.WorldCode = WorldCode;
		CoreConstants.ServerCode = ServerCode;
		CoreConstants.CharKey = CharKey;
	}
	
	/**
	 * orientation 선언문
	 */
	public static void setOrientation(int orientationType){
		CoreConstants.ORIENTATION_TYPE = orientationType;
	}
	
	
	public static int getOrientation(){
		return CoreConstants.ORIENTATION_TYPE;
	}
	
	
	public static void setDebug(boolean b){
		CoreConstants.IS_DEBUG = b;
	}
	
	public static boolean isDebug(){
		return CoreConstants.IS_DEBUG;
	}
	
	public static void setLive(boolean b){
		CoreConstants.setLive(b);
	}
	
	public static boolean isLive(){
		return CoreConstants.isLive();
	}
	
	/**
	 * Sets every CoreConstants startup field, including PUBLISH_ID, and logs the arguments.
	 */
	public static void initCore(Activity a,int GameID,int orientation,String language,int platform,int marketCode,int publishCode){
		CLog.d("", "GameID=" + GameID + ",orientation=" + orientation + ",language=" + language + ",platformId="
				+ platform + "marketId=" + marketCode+"publishId="+publishCode);
		
		CoreConstants.GAME_ID = GameID;
		CoreConstants.ORIENTATION_TYPE = orientation; 
		CoreConstants.PLATFORM_ID = platform;
		CoreConstants.MARKET_ID = marketCode;
		CoreConstants.PUBLISH_ID = publishCode;
		Common.setLanguageName(a,language);
		
		// The phone number is loaded only when the permission is already granted, and no request
		// is made here.
		if (PermissionUtil.hasSelfPermission(a, Manifest.permission.READ_PHONE_STATE)) {
			StatusUtils.loadPhoneNumber(a); // 전화번호 가져오기
        }
		
	}
	
	
	/**
	 * Unlike the public overload, this one neither logs nor sets PUBLISH_ID, so any previous value
	 * stays.
	 */
	static void initCore(Activity a,int GameID,int orientation,String language,int platform,int marketCode){
		
		CoreConstants.GAME_ID = GameID;
		CoreConstants.ORIENTATION_TYPE = orientation;
		CoreConstants.PLATFORM_ID = platform;
		CoreConstants.MARKET_ID = marketCode;
		Common.setLanguageName(a,language);
		
		if (PermissionUtil.hasSelfPermission(a, Manifest.permission.READ_PHONE_STATE)) {
			StatusUtils.loadPhoneNumber(a); // 전화번호 가져오기
        }
	}
	
	
	public static void activeAppFacebook(Context c){
		CLog.i();
		
		try {
			Class<?> eventClass = Class.forName("com.facebook.AppEventsLogger");
			Method activeApp = eventClass.getMethod("activateApp",Context.class);
			
			activeApp.invoke(null, c);
			

		} catch (ClassNotFoundException e){
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
}
