package com.galtevel.core.common;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of request data for the web servers, which hold the same key.
 */
public class Crypto {
	/**
	 * Each array must be 16 bytes: the key for AES-128, the IV for one AES block.
	 */
	private static final byte[] KEY = "GaltevelWebAES16".getBytes();
	private static final byte[] IV = "GaltevelWebIV016".getBytes();

	/**
	 * AES/CBC of the UTF-8 text as Base64 without line breaks; null on failure.
	 */
	public String encryptWebAESToString(String plain) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
			return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			// Callers get null on any failure and must handle it.
			return null;
		}
	}
}
