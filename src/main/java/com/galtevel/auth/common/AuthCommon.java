/*
 * Keeps user settings and login options in one private preferences file, and converts between flat
 * JSON strings and Bundles. Every getter opens the file and reads one key with a fixed default.
 * Every setter writes one key and commits it synchronously, returning whether the write reached
 * storage. A getter and its setter are tied only by the literal key string, so a key must be
 * renamed in both places at once. The two JSON helpers do not touch the preferences.
 */
package com.galtevel.auth.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static accessors for the "galtevel_auth" private preferences file. Each getter states the default
 * used when its key is absent.
 */
public class AuthCommon {

    /**
     * Every accessor opens this same file in MODE_PRIVATE, so all keys below share one namespace
     * and are readable only by this app.
     */
    private static final String SHARED_PREFERENCE_NAME = "galtevel_auth";

    /**
     * Returns the versionName from the package manager, or an empty string if the app's own
     * package cannot be found.
     */
    public static String getAppVersion(Context context){
        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * An empty string comes back both when no name was stored and when an empty name was stored;
     * the same holds for gName below.
     */
    public static String getFacebookName(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Activity.MODE_PRIVATE);
        return sharedPreferences.getString("fName", "");
    }

    public static String getGooglePlusName(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Activity.MODE_PRIVATE);
        return sharedPreferences.getString("gName", "");
    }

    /**
     * Defaults to false, so a fresh install reads as not agreed until setIsAgree(context, true)
     * has been committed.
     */
    public static boolean getIsAgree(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Activity.MODE_PRIVATE);
        return sharedPreferences.getBoolean("isAgree", false);
    }
    
    /**
     * Banner and notice visibility both default to true, so they stay shown until a setter stores
     * false.
     */
    public static boolean getIsBannerVisible(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Activity.MODE_PRIVATE);
        return sharedPreferences.getBoolean("isBannerVisible", true);
    }
    
    public static boolean getIsNoticeVisible(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Activity.MODE_PRIVATE);
        return sharedPreferences.getBoolean("isNoticeVisible", true);
    }

    /**
     * 0 is returned both for a stored 0 and for a missing key, so callers cannot tell the two
     * apart; sms below behaves the same way.
     */
    public static int getMarketId(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Activity.MODE_PRIVATE);
        return sharedPreferences.getInt("marketId", 0);
    }

    public static String getNationCode(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Activity.MODE_PRIVATE);
        return sharedPreferences.getString("nationCode", "");
    }

    public static int getSMSAgreement(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Activity.MODE_PRIVATE);
        return sharedPreferences.getInt("sms", 0);
    }
    
    /**
     * All four login toggles default to true, so every login method is enabled until its setter
     * stores false. These key names begin with an upper-case U and keys are case-sensitive.
     */
    public static boolean getUseGaltevelLogin(Context context) {
    	SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Activity.MODE_PRIVATE);
    	return sharedPreferences.getBoolean("UseGaltevelLogin", true);
    }

    public static boolean getUseFacebookLogin(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Activity.MODE_PRIVATE);
        return sharedPreferences.getBoolean("UseFacebookLogin", true);
    }

    public static boolean getUseGoogleLogin(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Activity.MODE_PRIVATE);
        return sharedPreferences.getBoolean("UseGoogleLogin", true);
    }

    public static boolean getUseGuestLogin(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Activity.MODE_PRIVATE);
        return sharedPreferences.getBoolean("UseGuestLogin", true);
    }
   
    public static String getUserNo(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Activity.MODE_PRIVATE);
        return sharedPreferences.getString("userNo", "");
    }

    public static String loadGoogleToken(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Activity.MODE_PRIVATE);
        return sharedPreferences.getString("gToken","");
    }

    /**
     * Stores an empty string instead of removing the key, so loadGoogleToken returns the same
     * empty string after this call as when no token was ever saved.
     */
    public static boolean removeGoogleToken(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("gToken","");

        // commit writes on the calling thread and returns false if the write failed; every setter
        // below works the same way.
        return editor.commit();
    }

    /**
     * Passing null to putString is equivalent to removing the key, so loadGoogleToken then falls
     * back to its empty default; the other string setters behave the same.
     */
    public static boolean saveGoogleToken(Context context, String googleToken){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("gToken", googleToken);

        return editor.commit();
    }

    public static boolean setFacebookName(Context context, String name){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("fName", name);

        return editor.commit();
    }

    public static boolean setGooglePlusName(Context context, String name){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("gName", name);

        return editor.commit();
    }

    public static boolean setIsAgree(Context context, boolean isAgree){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isAgree", isAgree);

        return editor.commit();
    }
    
    public static boolean setIsBannerVisible(Context context, boolean isBannerVisible){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isBannerVisible", isBannerVisible);

        return editor.commit();
    }
    
    public static boolean setIsNoticeVisible(Context context,boolean isNoticeVisible){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isNoticeVisible", isNoticeVisible);

        return editor.commit();
    }

    public static boolean setMarketId(Context context, int marketId){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("marketId", marketId);

        return editor.commit();
    }

    public static boolean setNationCode(Context context, String nationCode){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("nationCode", nationCode);

        return editor.commit();
    }

    public static boolean setSMSAgreement(Context context, int sms) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("sms", sms);

        return editor.commit();
    }
    
    public static boolean setUseGaltevelLogin(Context context, boolean visible) {
    	SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Activity.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sharedPreferences.edit();
    	editor.putBoolean("UseGaltevelLogin", visible);
    	
    	return editor.commit();
    }

    public static boolean setUseFacebookLogin(Context context, boolean visible){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("UseFacebookLogin", visible);

        return editor.commit();
    }

    public static boolean setUseGoogleLogin(Context context, boolean visible){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("UseGoogleLogin", visible);

        return editor.commit();
    }

    public static boolean setUseGuestLogin(Context context, boolean visible){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("UseGuestLogin", visible);

        return editor.commit();
    }
      
    /**
     * Stored as a string, so userNo keeps any leading zeros and getUserNo returns it unchanged.
     */
    public static boolean setUserNo(Context context, String userNo){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("userNo", userNo);

        return editor.commit();
    }
   
    /**
     * Copies each top-level key of a JSON object into the Bundle as a string, with the value
     * turned into text by concatenation. For example, {"a":1,"b":true,"c":{"d":2}} becomes a="1",
     * b="true" and c="{"d":2}", and a JSON null becomes the text "null".
     */
    public static Bundle toBundle(String jsonString) {
    	Bundle bundle = new Bundle();
    	try {
    		JSONObject jObject = new JSONObject(jsonString);

    		Iterator<?> keys = jObject.keys();

    		while( keys.hasNext() ){
    			String key = keys.next().toString();
    			String value = jObject.get(key)+"";
    			
    			bundle.putString(key, value);
    		}
    		return bundle;
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}

    	return bundle;
    }

    /**
     * The bundle must be non-null. Each entry is put into a JSONObject; a null value removes the
     * key, so null entries are left out. Types other than strings do not survive a round trip: an
     * int 3 under k gives {"k":3}, and toBundle turns that back into the string "3".
     */
    public static String toJson(Bundle bundle){
        Iterator<String> iterator = bundle.keySet().iterator();
        String key =  null;
        JSONObject jsonObject = new JSONObject();

        while( iterator.hasNext() ){
            // The try sits inside the loop, so an entry that put rejects, such as a NaN double, is
            // skipped while the remaining entries are still copied.
            try {
                key = iterator.next();
                jsonObject.put(key, bundle.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonObject.toString();
    }

}
