/*
 * Shared helper reached through a lazily created singleton. It converts dp to pixels and stores
 * string values in one private preferences file. Each load method reads a key with an empty-string
 * default, and each save method writes it with commit. isChangedPushToken ties a pair of them
 * together: it compares a token with the value saved under IsRegistered and saves the new token
 * whenever the two differ.
 */
package com.galtevel.push.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.TypedValue;
import android.webkit.CookieManager;

public class Utils {
	private final String UUID_FILENAME 	= "owb_u.info";
	private final String AT_FILENAME 	= "owb_at.info";
	
	/**
	 * Created on the first getInstance call; the constructor is public too, so other instances can
	 * exist, and they all read and write the same preferences.
	 */
	private static Utils pInstance = null;
	
	public CookieManager cookieManager;
	
	public Utils(){
		
	}
	
	public int PixelFromDP(Context context, int dp)
    {
        Resources r = context.getResources();
        float px = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            r.getDisplayMetrics()
        );
        // The cast truncates: 10 dp at density 1.5 gives 15 px, while 1 dp at density 1.5 gives
        // 1.5 and then 1.
        return (int)px;
    }
	
	private boolean getBooleanPref(Context context, String name) {
        SharedPreferences pref = context.getSharedPreferences("AcotzSSO", Context.MODE_PRIVATE);
        return pref.getBoolean(name, false);
	}
	
	/**
	 * synchronized so two threads calling at once cannot each create an instance.
	 */
	public static synchronized Utils getInstance() {
		if ( pInstance == null)
			pInstance = new Utils();
		return pInstance;
	}
	
	/**
	 * Returns true and saves the token when it differs from the stored one. With nothing stored,
	 * the load gives an empty string, so token abc returns true and saves abc, and a second call
	 * with abc returns false. A null token always compares unequal.
	 */
	public boolean isChangedPushToken(Context context, String pushToken){
		boolean isChanged = false;
		
		if( loadIsRegistered(context).equals(pushToken) ){
			isChanged = false;
		}else{
			isChanged = true;
			saveIsRegistered(context, pushToken);
		}
		
		return isChanged;
	}
	
	public String loadGID(Context context) {
		return getStringPref(context, "GID");
	}
	
	/**
	 * Holds the last push token saved, not a flag, despite the name.
	 */
	public String loadIsRegistered(Context context) {
		return getStringPref(context, "IsRegistered");
	}
	
	public String loadMainClassName(Context context) {
		return getStringPref(context, "MainClassName");
	}
	
	public String loadPackageName(Context context) {
		return getStringPref(context, "PackageName");
	}
	
	public String loadPnsID(Context context) {
		return getStringPref(context, "PnsID");
	}
	
	public String loadPushType(Context context) {
		return getStringPref(context, "PushType");
	}

	public void saveGID(Context context, String gid) {
		setStringPref(context, "GID", gid);
	}
	
	public void saveIsRegistered(Context context, String pushToken) {
		setStringPref(context, "IsRegistered", pushToken);
	}
	
	public void saveMainClassName(Context context, String mainClassName) {
		setStringPref(context, "MainClassName", mainClassName);
	}
	
	public void savePackageName(Context context, String packageName) {
		setStringPref(context, "PackageName", packageName);
	}
	
	public void savePnsID(Context context, String pnsid) {
		setStringPref(context, "PnsID", pnsid);
	}
	
	public void savePushType(Context context, String pushType) {
		setStringPref(context, "PushType", pushType);
	}

	private String getStringPref(Context context, String name) {
        SharedPreferences pref = context.getSharedPreferences("AcotzSSO", Context.MODE_PRIVATE);
        // Every load method gets an empty string for a key that was never saved.
        return pref.getString(name, "");
	}
	
	private void setBooleanPref(Context context, String name, boolean val) {
        SharedPreferences pref = context.getSharedPreferences("AcotzSSO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(name, val);
        editor.commit();
	}
	
	private void setStringPref(Context context, String name, String val) {
        SharedPreferences pref = context.getSharedPreferences("AcotzSSO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(name, val);
        // commit writes synchronously; its boolean is dropped, so the save methods return nothing.
        editor.commit();
	}
}
