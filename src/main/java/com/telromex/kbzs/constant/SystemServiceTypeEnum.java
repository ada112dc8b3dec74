/*
 * Pairs billing-period keys 1 to 5 with display labels, and getTypeValue turns a numeric key into
 * its label.
 */
package com.telromex.kbzs.constant;

public enum SystemServiceTypeEnum {

	SYSTEM_SERVICE_PAYPERVIEW(1, "单次"), 		// 单次
	SYSTEM_SERVICE_MONTHLY(2, "包月"), 			// 包月
	SYSTEM_SERVICE_QUARTERLY(3, "包季"), 		// 包季
	SYSTEM_SERVICE_HALF_YEARLY(4, "半年包"), 		// 半年包
	SYSTEM_SERVICE_YEARLY(5, "包年");			// 包年

	private int typeKey;
	private String typeValue;

	private SystemServiceTypeEnum(int typeKey, String typeValue) {
		this.typeKey = typeKey;
		this.typeValue = typeValue;
	}

	/**
	 * Scans values() in order; any key outside 1 to 5, for example 0, gives null, so callers must
	 * check for null before using the label.
	 */
	public static String getTypeValue(int typeKey) {
		for (SystemServiceTypeEnum c : SystemServiceTypeEnum.values()) {
			if (c.getTypeKey() == typeKey) {
				return c.getTypeValue();
			}
		}
		return null;
	}

	public int getTypeKey() {
		return typeKey;
	}

	/**
	 * Alters the shared constant for every caller.
	 */
	public void setTypeKey(int typeKey) {
		this.typeKey = typeKey;
	}

	public String getTypeValue() {
		return typeValue;
	}

	public void setTypeValue(String typeValue) {
		this.typeValue = typeValue;
	}
}
