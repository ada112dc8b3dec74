/*
 * Maps data-operation codes 0 to 2 (add, modify, delete) to their descriptions. A lookup by code
 * returns null when no code matches.
 */
package com.telromex.kbzs.constant;

public enum DataOpEnum {
	NET_DATA_OP_NEW(0,"添加"),
	NET_DATA_OP_MODIFY(1,"修改"),
	NET_DATA_OP_DELETE(2,"删除");

	private int opCode;
	private String opDesc;

	DataOpEnum(int opCode, String opDesc) {
		this.opCode = opCode;
		this.opDesc = opDesc;
	}

	/**
	 * Despite the method's name, it returns the operation description. An unknown code, such as 3,
	 * gives null.
	 */
	public static String getStatusValue(int opCode) {
		for (DataOpEnum c : DataOpEnum.values()) {
			if (c.getOpCode() == opCode) {
				return c.getOpDesc();
			}
		}
		return null;
	}

	public int getOpCode() {
		return opCode;
	}

	public void setOpCode(int opCode) {
		this.opCode = opCode;
	}

	public String getOpDesc() {
		return opDesc;
	}

	public void setOpDesc(String opDesc) {
		this.opDesc = opDesc;
	}

}
