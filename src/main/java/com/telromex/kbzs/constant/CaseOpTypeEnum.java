/*
 * Names the operations that can be done on a case, each pairing the int code that is passed around
 * with a label that only the enum itself can read.
 */
package com.telromex.kbzs.constant;

/**
 * What was done to a case; the value travels as the "caseOpType" int extra.
 */
public enum CaseOpTypeEnum {
	ADD(0, "保存"),
	ADDANDSEND(1, "保存并发送"),
	MODIFY(2, "修改"),
	DELETE(3, "删除"),
	SEND(4, "发送");

	private int value;
	private String desc;

	private CaseOpTypeEnum(int value, String desc) {
		this.value = value;
		this.desc = desc;
	}

	public int getValue() {
		return value;
	}
}
