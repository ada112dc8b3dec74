/*
 * Status keys 1 to 7 with their display texts. The lookup by key never returns null: an unknown
 * key yields an unknown-status text followed by the key.
 */
package com.telromex.kbzs.constant;

public enum DingdfStatusEnum {
	TO_BE_ORDERED(1,"待预约"),
	APPT_FAILED(2,"预约失败"),
	TO_BE_PEIZHEN(3,"待就诊"),
	TO_BE_REFUNDED(4,"待退款"),
	REFUNDED(5,"已退款"),
	FINISHED(6,"已完成"),
	END(7,"结束");

	private int statusKey;
	private String statusValue;

	DingdfStatusEnum(int statusKey, String statusValue) {
		this.statusKey = statusKey;
		this.statusValue = statusValue;
	}

	/**
	 * Key 9 returns the unknown-status prefix joined to "9". Callers can show the result directly
	 * without a null check.
	 */
	public static String getStatusValue(int statusKey) {
		for (DingdfStatusEnum c : DingdfStatusEnum.values()) {
			if (c.getStatusKey() == statusKey) {
				return c.getStatusValue();
			}
		}
		return "未知状态"+ String.valueOf(statusKey);
	}

	public int getStatusKey() {
		return statusKey;
	}

	/**
	 * Changing a key on a shared enum constant changes what getStatusValue matches for every
	 * caller.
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
