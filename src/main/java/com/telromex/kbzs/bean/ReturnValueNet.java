/*
 * Generic serializable envelope for a network result: a numeric return code, a description and a
 * payload of type T.
 */
package com.telromex.kbzs.bean;

import java.io.Serializable;

public class ReturnValueNet<T> implements Serializable{

	/**
	 * 返回的网络操作值
	 */
	private static final long serialVersionUID = 3681467917283669905L;
	
	/**
	 * A primitive long, so it reads 0 when never set, while the description and payload read null.
	 */
	private long returnCode;
	private String strDescription;
	private T returnValue;
	
	public long getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(long returnCode) {
		this.returnCode = returnCode;
	}

	public String getStrDescription() {
		return strDescription;
	}

	public void setStrDescription(String strDescription) {
		this.strDescription = strDescription;
	}

	public T getReturnValue() {
		return returnValue;
	}

	public void setReturnValue(T returnValue) {
		this.returnValue = returnValue;
	}
}
