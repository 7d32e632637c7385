/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding and returns Base64 text, and reverses
 * that, using a key and IV held as fields of one lazily created instance. Both directions must use
 * the same key, IV and transformation. Any failure in either direction is logged and becomes a
 * null result instead of an exception.
 */
package com.solverex.ai.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import codec.base64.Base64Decoder;
import codec.base64.Base64Encoder;

public class AesCipher {
	private static AesCipher instance;
	private String key = "YOUR_AES_KEY_16B";
	private String iv = "YOUR_AES_IV_16BY";

	private AesCipher() {
	}

	public static AesCipher getInstance() {
		if (instance == null) {
			instance = new AesCipher();
		}
		return instance;
	}

	/**
	 * 加密
	 * 
	 * @param content
	 *            需要加密的内容
	 */
	public String encrypt(String content) {
		try {
			long time = System.currentTimeMillis();
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");// "算法/模式/补码方式"
			// AES accepts only 16, 24 or 32 key bytes and CBC needs a 16-byte IV, so a key or IV
			// string of any other byte length makes init throw and encrypt return null.
			byte[] raw = key.getBytes();
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			IvParameterSpec iv = new IvParameterSpec(this.iv.getBytes());// 使用CBC模式，需要一个向量iv
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
			// The text is encoded as UTF-8, which decrypt uses again to rebuild the string; a null
			// content throws here and the caller gets null.
			byte[] encrypted = cipher.doFinal(content.getBytes("utf-8"));
			time = System.currentTimeMillis() - time;
			AppLogger.logInfoTagged("AESencrypt   end", time+"");
			return new Base64Encoder().encode(encrypted);
		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.logInfoTagged("encrypt",e+"");
		}
		return null;
	}

	// 解密
	public String decrypt(String encryptedData) {
		long time = System.currentTimeMillis();
		try {
			byte[] raw = key.getBytes("ASCII");
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			IvParameterSpec iv = new IvParameterSpec(this.iv.getBytes());
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
			// 先用base64解码
			byte[] encrypted1 = new Base64Decoder().decode(encryptedData);
			// doFinal throws when the decoded bytes are not a whole number of 16-byte blocks or
			// the padding does not check out, as happens with a different key; the catch then
			// yields null.
			byte[] original = cipher.doFinal(encrypted1);
			String originalString = new String(original, "utf-8");
			time = System.currentTimeMillis() - time;
			AppLogger.logInfoTagged("AESdecrypt   end", time+"");
			return originalString;
		} catch (Exception e) {
			AppLogger.logInfoTagged("decrypt",e+"");
		}
		return null;
	}
}
