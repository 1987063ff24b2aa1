/*
 * Wraps org.json calls so that failures are logged under the NIAP tag instead of thrown. Reads
 * fall back to an empty string, parsing to an empty JSONObject, and writes to an empty-string
 * value.
 */
package com.nhn.android.appstore.iap.util;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleJsonParser {
	
	public static String getStringValue(JSONObject json, String key) {
		return getStringValueSilently(json, key);
	}

	public static String getStringValueFromJsonText(String text, String key) {
		JSONObject json = readFromTextSilently(text);
		return getStringValueSilently(json, key);
	}
	
	/**
	 * Catches every Exception, so a missing key or a null json object returns "" instead of
	 * failing.
	 */
	private static String getStringValueSilently(JSONObject json, String key) {
		String value = "";
		
		try {
			value = json.getString(key);
		} catch(Exception e) {
			Log.e("NIAP", "[SimpleJsonParser] retrieving string value from json object error has occured! key : " + key, e);
		}
		
		return value;
	}
	
	public static void putStringValue(JSONObject json, String key, String value) {
		putStringValueSilently(json, key, value);
	}
	
	/**
	 * If put fails, it retries with "" so the key still exists; a second failure is only logged
	 * and the key may stay absent.
	 */
	private static void putStringValueSilently(JSONObject json, String key, String value) {
		try {
			json.put(key, value);
		} catch(Exception e) {
			Log.e("NIAP", "[SimpleJsonParser] put string value from json object error has occured! key : " + key + ", value : " + value, e);
			
			try {
				json.put(key, "");
			} catch(Exception inner) {
				Log.e("NIAP", "[SimpleJsonParser] put string value got critical error! skip this processing.. key : " + key + ", value : " + value, e);
			}
		}
	}
	
	public static JSONObject readFromText(String text) {
		return readFromTextSilently(text);
	}
	
	/**
	 * Only JSONException is caught; text such as "abc" gives an empty object, so later lookups on
	 * it return "".
	 */
	private static JSONObject readFromTextSilently(String text) {
		JSONObject json;
		try {
			json = new JSONObject(text);
		} catch (JSONException je) {
			Log.e("NIAP", "[SimpleJsonParser] json parsing error has occured!", je);
			json = new JSONObject();
		}
		
		return json;
	}
	
}
