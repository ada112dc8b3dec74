/*
 * Checks whether a string parses under a SimpleDateFormat pattern with lenient parsing turned off.
 */
package com.telromex.kbzs.widget.wheelview;

import java.text.SimpleDateFormat;

public class JudgeDate {

	/** true when date parses with the pattern (strictly); false for null or empty */
	public static boolean isDate(String date, String pattern) {
		if (date == null || date.length() == 0) {
			return false;
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			// Non-lenient parsing rejects out-of-range fields such as month 13 or day 32 instead
			// of rolling them over.
			format.setLenient(false);
			format.parse(date);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
