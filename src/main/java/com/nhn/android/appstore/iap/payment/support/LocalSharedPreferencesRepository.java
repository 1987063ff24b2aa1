/*
 * Singleton over one private SharedPreferences file. Each method reopens that file through the
 * given Context, and writes use commit, so they are synchronous and return its success flag.
 */
package com.nhn.android.appstore.iap.payment.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * 결제 시퀀스별 구매 정보를 SharedPreferences에 저장하는 저장소.
 *
 */
public class LocalSharedPreferencesRepository {
	
	private static final String TAG = "NIAP";
	
	private static final String PREF_META_INFO = "NIAPPref.payment";
	
	private static LocalSharedPreferencesRepository instance;
	
	/**
	 * The whole check-and-create runs under the class lock, so concurrent first calls share one
	 * instance.
	 */
	public static LocalSharedPreferencesRepository getInstance() {
		synchronized(LocalSharedPreferencesRepository.class) {
			if(instance == null) {
				instance = new LocalSharedPreferencesRepository();
			}
			
			return instance;
		}
	}
	
	public boolean delete(Context context, String key) {
		Log.d(TAG, "[NIAP_LOCAL_REPOSITORY] delete key : " + key);
		SharedPreferences pref = context.getSharedPreferences(PREF_META_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove(key);
		
		return editor.commit();
	}
	
	public boolean insert(Context context, String key, String value) {
		Log.d(TAG, "[NIAP_LOCAL_REPOSITORY] insert key : " + key + ", value : " + value);
		SharedPreferences pref = context.getSharedPreferences(PREF_META_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		
		return editor.commit();
	}
	
	public String select(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(PREF_META_INFO, Context.MODE_PRIVATE);
		
		// A missing key reads as an empty string, which callers test with TextUtils.isEmpty.
		return pref.getString(key, "");
	}
	
	/**
	 * Copies every entry into a TreeMap sorted by natural String order, so "10" sorts before "9".
	 * Values are converted with toString, turning any non-string value into its text form.
	 */
	public TreeMap<String, String> selectAllOrdered(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_META_INFO, Context.MODE_PRIVATE);
		
		Map<String,?> allOfAll = pref.getAll();
		
		TreeMap<String, String> all = new TreeMap<String, String>();
		
		for (Map.Entry<String,?> entry : allOfAll.entrySet()) {
		     all.put(entry.getKey(), entry.getValue().toString());
		}
		
		Log.d(TAG, "[NIAP_LOCAL_REPOSITORY] retrived all datas : " + all);
		
		return all;
	}

}
