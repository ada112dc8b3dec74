/*
 * Phone check with an anchored pattern compiled once: "1", then 3–9, then nine more digits.
 */
package com.telromex.kbzs.util;

import java.util.regex.Pattern;

public class CheckUtil {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** Mainland mobile number: 11 digits starting 13-19; null is not one. */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}
}
