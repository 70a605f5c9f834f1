/*
 * Encodes bytes five bits per character, high bits first, without padding.
 */
package com.cymevex.app.utils;

/**
 * Base32 编码（RFC 4648 字母表 A-Z2-7，不补 '='）
 */
public class Base32 {

	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".toCharArray();

	public static String encode(final byte[] bytes) {
		StringBuilder sb = new StringBuilder((bytes.length * 8 + 4) / 5);
		int buffer = 0;
		int bits = 0;
		for (byte b : bytes) {
			buffer = (buffer << 8) | (b & 0xff);
			bits += 8;
			while (bits >= 5) {
				sb.append(ALPHABET[(buffer >> (bits - 5)) & 0x1f]);
				bits -= 5;
			}
		}
		// Leftover bits are shifted up with zero fill: 0xFF gives '7' from 11111, then '4' from
		// 111 plus 00.
		if (bits > 0) {
			sb.append(ALPHABET[(buffer << (5 - bits)) & 0x1f]);
		}
		return sb.toString();
	}
}
