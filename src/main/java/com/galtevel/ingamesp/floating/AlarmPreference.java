/*
 * Remembers, per button code, the last alarm sequence the user has seen, in a static map that
 * mirrors private SharedPreferences. readSequences loads the map from storage, isDiff compares a
 * sequence against it, and storeSequence writes only when isDiff reports a change.
 */
package com.galtevel.ingamesp.floating;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class AlarmPreference {
	private static final String PrefName = "galtevel.pref.floating.alarm";
	private static HashMap<String, Integer> mSequenceMap = new HashMap<String, Integer>();
	
	public static boolean isDiff(int buttonCode, int sequence){
		
		boolean isDiff = false;
		
		if(sequence != 0){
			isDiff = true;
			Integer alarmSeq = mSequenceMap.get(String.valueOf(buttonCode));
			if(alarmSeq != null){
				// A sequence of 0 is never a change, and a stored 0 blocks every change; with no
				// stored entry, any nonzero sequence counts. Example: stored 5 gives false for 5
				// and true for 6.
				isDiff = (alarmSeq != 0) ? (alarmSeq != sequence) : false;
			}
		}
		return isDiff;
	
	}
	
	private static void putSequence(Context context, int buttonCode, int sequence){
		SharedPreferences.Editor editor = context.getSharedPreferences(PrefName, Context.MODE_PRIVATE).edit();
		editor.putInt(String.valueOf(buttonCode), sequence);
		editor.commit();
		mSequenceMap.put(String.valueOf(buttonCode), sequence);
	}
	
	public static void readSequences(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PrefName, Context.MODE_PRIVATE);
		mSequenceMap = (HashMap<String, Integer>) prefs.getAll();
	}
	
	public static void storeSequence(Context context, int buttonCode, int sequence){
		if(isDiff(buttonCode, sequence)){
			putSequence(context, buttonCode, sequence);
		}
	}
}
