/*
 * Turns a string's UTF-8 bytes into an MD5 digest written as 32 lowercase hex characters.
 */
package com.cymevex.app.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，32 位小写十六进制
 */
public class MD5 {

	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	public static String GetMD5Code(String strObj) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(strObj.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Each byte gives two characters, high nibble first. Masking with 0x0f undoes sign
				// extension, so byte -1 (0xff) becomes "ff".
				sb.append(DIGITS[(b >> 4) & 0x0f]).append(DIGITS[b & 0x0f]);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
