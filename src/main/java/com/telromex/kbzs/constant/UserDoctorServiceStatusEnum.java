/*
 * Pairs status codes 0 to 4 with descriptions, and getStatusDesc maps a code to its description by
 * scanning every constant.
 */
package com.telromex.kbzs.constant;

public enum UserDoctorServiceStatusEnum {
	
	APPLY_A(0, "申请开通"), 
	ACTIVED(1, "启用"),
	APPLY_C(2, "申请取消"),
	CANCELDE(3, "取消"), 
	EXPIRED(4, "过期");
	
	private int statusCode;
	private String statusDesc;
	
	/**
	 * The constructor stores the code and description that the static lookup compares and returns.
	 */
	private UserDoctorServiceStatusEnum(int code, String desc){
		statusCode = code;
		statusDesc = desc;
	}
	
	/**
	 * Returns null for unknown codes such as 5 or -1.
	 */
	public static String getStatusDesc(int statusCode){
		for (UserDoctorServiceStatusEnum c : UserDoctorServiceStatusEnum.values()) {
            if (c.getStatusCode() == statusCode) {
                return c.getStatusDesc();
            }
        }
        return null;
	}
	
	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * Changes the shared constant, which affects every later getStatusDesc call.
	 */
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}
}
