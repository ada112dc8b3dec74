/*
 * Payment-mode keys 0 to 3 with their display texts. getModeValue returns the text for a key, or
 * null when no mode has that key.
 */
package com.telromex.kbzs.constant;

public enum  PaymentModeEnum {
    PAYMENT_MODE_BALANCE(0, "余额支付"),
    PAYMENT_MODE_ALIPAY(1, "支付宝支付"),
	PAYMENT_MODE_ONLINE(2,"在线支付"),
	PAYMENT_MODE_QF(3,"钱方支付");

	private int modeKey;
	private String modeValue;

	PaymentModeEnum(int modeKey, String modeValue) {
		this.modeKey = modeKey;
		this.modeValue = modeValue;
	}

	/**
	 * Linear scan over all four modes. An unmatched key, such as 4 or -1, returns null, so callers
	 * must check before displaying the result.
	 */
	public static String getModeValue(int modeKey) {
		for (PaymentModeEnum c : PaymentModeEnum.values()) {
			if (c.getModeKey() == modeKey) {
				return c.getModeValue();
			}
		}
		return null;
	}

	public int getModeKey() {
		return modeKey;
	}

	/**
	 * Each constant is a shared instance, so this setter changes the key that every later lookup
	 * sees.
	 */
	public void setModeKey(int modeKey) {
		this.modeKey = modeKey;
	}

	public String getModeValue() {
		return modeValue;
	}

	public void setModeValue(String modeValue) {
		this.modeValue = modeValue;
	}

}
