/*
 * Two platforms, each carrying a lowercase text value that differs from its enum name.
 */
package com.telromex.kbzs.bean;

/**
 * Platform sent with an order (安卓或者苹果).
 */
public enum PlatformType {
	Android("android"),
	iOS("ios");

	private String value;

	private PlatformType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
