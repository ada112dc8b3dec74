/*
 * String helpers for empty checks, path encoding and random tokens. resolveCNEncoder walks by code
 * point, so a character outside the Basic Multilingual Plane is encoded as one unit instead of two
 * broken halves.
 */
package com.telromex.kbzs.util;

import java.net.URLEncoder;
import java.security.SecureRandom;

public class StringUtils {

	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	private static final SecureRandom RANDOM = new SecureRandom();

	/** null or "". */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** Not null and not whitespace only. */
	public static boolean isNotBlank(String str) {
		return str != null && str.trim().length() > 0;
	}

	/**
	 * Makes a server relative path usable after "host/": non-ASCII characters (Chinese file
	 * names) are UTF-8 percent-encoded, spaces become %20, a backslash becomes "/" (as NewActivity
	 * does for the same paths), other ASCII stays. null gives "".
	 */
	public static String resolveCNEncoder(String str) {
		if (str == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); ) {
			int cp = str.codePointAt(i);
			String ch = new String(Character.toChars(cp));
			if (cp == ' ') {
				sb.append("%20");
			} else if (cp == '\\') {
				// Example: "a b\\文.jpg" becomes "a%20b/%E6%96%87.jpg".
				sb.append('/');
			} else if (cp > 127) {
				try {
					// For a single non-ASCII character URLEncoder returns only percent escapes of
					// its UTF-8 bytes.
					sb.append(URLEncoder.encode(ch, "UTF-8"));
				} catch (Exception e) {
					sb.append(ch);
				}
			} else {
				sb.append(ch);
			}
			i += Character.charCount(cp);
		}
		return sb.toString();
	}

	/** n random letters and digits. */
	public static String randomChars(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			// Each character is drawn uniformly from 62 choices; n of 0 or less gives "".
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
