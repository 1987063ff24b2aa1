/*
 * Holds UI strings for the SDK: fixed arrays plus values, which readFileFromAssets fills from a
 * per-language asset where line n becomes values[n], with TextIndex naming the slots.
 * performFiltering normalizes a language code to an entry of Language.arrays, to "zh" for any
 * other code starting with zh, or to "en".
 */
package com.galtevel.core.text;

import android.content.Context;

import com.galtevel.core.option.Language;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Text {
	public static final String galtevelGamesNoticeReceiveKR = "이벤트/출시게임 정보 받아보세요!";
	public static final String NEXT[] = {"다음","Next", "下一步","下一步", "Siguiente", "Avançar", "Suivant", "Weiter", "Avanti", "İleri", "Далее", "ต่อไป", "「次へ」"};
	public static final String id = "ID";
	public static final String password = "PASSWORD";
	public static final int MAX = TextIndex.MAX_TEXT;
	public static final String values[] = new String[MAX];
	
	private static String language = null;
	
	public static String getLanguage() {
		return language;
	}


	/**
	 * Matching ignores case; e.g. "zh-TW", if not itself in the array, returns "zh", and "xx"
	 * returns "en".
	 */
	public static String performFiltering (String constraint) {
		String lang = constraint.toLowerCase();
		int count = Language.arrays.length;
		
		for (int i = 0; i < count; i++) {
			if (Language.arrays[i].toLowerCase().equals(lang)) {
				return Language.arrays[i];
			}
		}
		
		if (lang.startsWith("zh".toLowerCase())) {
			return "zh";
		}
		
		return "en";
	}
	
	public static void readFileFromAssets(Context context, String lang) {
		lang = performFiltering(lang);
		
		// Skips reloading when the filtered code is the one already loaded.
		if (language != null && language == lang)
			return;
		
		language = lang;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(context.getAssets().open("galtevel/common/sdk_"+lang)));
			String line = null;
			int position = 0;
			while ((line = br.readLine()) != null) {
	            values[position++] = line;
	        }   
			
			// These two entries turn a literal backslash-n in the asset into a real line break.
			values[TextIndex.CERT_46] = values[TextIndex.CERT_46].replaceAll("\\\\n", "\n");
			values[TextIndex.TEXT_AD_AGREE_NOTICE] = values[TextIndex.TEXT_AD_AGREE_NOTICE].replaceAll("\\\\n", "\n");
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
}
