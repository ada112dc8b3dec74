/*
 * Maps sex codes "0" and "1" to display labels and back, through static lookups that scan every
 * constant in declaration order and compare case-insensitively.
 */
package com.telromex.kbzs.constant;

public enum SexEnum {
	
	//性别 0：男   1：女
	SEX_MALE("0", "男"), 	
	SEX_FEMALE("1", "女");   
	
	private String sexKey;
	private String sexValue;
	
	private SexEnum(String sexKey, String sexValue){
		this.sexKey = sexKey;
		this.sexValue = sexValue;
	}
	
	/**
	 * Returns the label for a code, or an empty string when no constant matches; a null key also
	 * gives "" because equalsIgnoreCase returns false for null.
	 */
	public static String getSexValue(String sexKey){
		for (SexEnum c : SexEnum.values()) {
            if (c.getSexKey().equalsIgnoreCase(sexKey)) {
                return c.getSexValue();
            }
        }
        return "";
	}
	
	/**
	 * Reverse lookup from label to code, with the same empty-string fallback.
	 */
	public static String getSexKey(String sexValue){
		for (SexEnum c : SexEnum.values()) {
            if (c.getSexValue().equalsIgnoreCase(sexValue)) {
                return c.getSexKey();
            }
        }
        return "";
	}

	public String getSexKey() {
		return sexKey;
	}

	/**
	 * Changes the shared constant, so every later lookup in the process sees the new key.
	 */
	public void setSexKey(String sexKey) {
		this.sexKey = sexKey;
	}

	public String getSexValue() {
		return sexValue;
	}

	public void setSexValue(String sexValue) {
		this.sexValue = sexValue;
	}
}
