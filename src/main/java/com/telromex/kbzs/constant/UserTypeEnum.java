/*
 * Pairs each record origin with its string key and a display label; only getKey is public, so the
 * label never leaves the enum.
 */
package com.telromex.kbzs.constant;

/**
 * Type of the user or module that made a record; the key is what the server stores.
 */
public enum UserTypeEnum {
	USER_TYPE_ADMIN("1", "管理员"),
	USER_TYPE_KANBIN("2", "看病找谁");

	private String key;
	private String value;

	private UserTypeEnum(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}
}
