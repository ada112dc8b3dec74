/*
 * Order status keys 0 to 6 with their display texts. Unlike the Dingdf status lookup, an unknown
 * key here gives null instead of a fallback text.
 */
package com.telromex.kbzs.constant;

public enum SeekStatusEnum {
	TO_BE_PAID(0,"待付款"),
	TO_BE_CLOSED(1,"待关闭"),
	CLOSED(2,"已关闭"),
	TO_BE_ANSWERED(3,"待回答"),
	TO_BE_REFUNDED(4,"待退款"),
	REFUNDED(5,"已退款"),
	FINISHED(6,"已完成");

	private int  statusKey;
	private String statusValue;

	SeekStatusEnum(int statusKey, String statusValue) {
		this.statusKey = statusKey;
		this.statusValue = statusValue;
	}

	/**
	 * Key 7, or any value outside 0 to 6, returns null.
	 */
	public static String getStatusValue(int statusKey) {
		for (SeekStatusEnum c : SeekStatusEnum.values()) {
			if (c.getStatusKey() == statusKey) {
				return c.getStatusValue();
			}
		}
		return null;
	}

	public int getStatusKey() {
		return statusKey;
	}

	/**
	 * Mutating a constant's key changes which status every later getStatusValue call matches,
	 * across the whole program.
	 */
	public void setStatusKey(int statusKey) {
		this.statusKey = statusKey;
	}

	public String getStatusValue() {
		return statusValue;
	}

	public void setStatusValue(String statusValue) {
		this.statusValue = statusValue;
	}

}
