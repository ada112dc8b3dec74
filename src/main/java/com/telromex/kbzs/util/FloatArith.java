/*
 * Subtracts two floats through BigDecimal built from each value's shortest decimal text, then
 * rounds back to float; a null argument throws NullPointerException.
 */
package com.telromex.kbzs.util;

import java.math.BigDecimal;

public class FloatArith {

	/** v1 - v2 in decimal, so 0.3f - 0.1f gives 0.2f rather than 0.20000002f. */
	public static Float sub(Float v1, Float v2) {
		// new BigDecimal(float) would carry the binary error; toString gives "0.3" exactly.
		BigDecimal b1 = new BigDecimal(v1.toString());
		BigDecimal b2 = new BigDecimal(v2.toString());
		return b1.subtract(b2).floatValue();
	}
}
