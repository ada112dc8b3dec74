/*
 * Hashes a string with MD5 and renders the 16 digest bytes as 32 lower-case hex characters.
 */
package com.telromex.kbzs.util;

import java.security.MessageDigest;

public class MD5Util {

	/** Lower-case hex MD5 of the UTF-8 bytes, as the server stores passwords. */
	public static String string2MD5(String inStr) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(inStr.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns a negative byte into 0–255, so -1 prints "ff" and 10
				// prints "0a".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are required of every Java platform, so only an unusual runtime or a
			// null input gets here.
			throw new RuntimeException(e);
		}
	}
}
