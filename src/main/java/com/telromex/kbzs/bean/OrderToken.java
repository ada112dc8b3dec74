/*
 * Serializable holder for an order token string and its expiry, set and read through plain
 * accessors.
 */
package com.telromex.kbzs.bean;

import java.io.Serializable;

public class OrderToken implements Serializable{
	private static final long serialVersionUID = -222345536606835560L;
	
	private String order_token;//订单ID
	/**
	 * Boxed, so it stays null until set.
	 */
	private Integer expire;//过期时间

	public String getOrder_token() {
		return order_token;
	}

	public void setOrder_token(String order_token) {
		this.order_token = order_token;
	}

	public Integer getExpire() {
		return expire;
	}

	public void setExpire(Integer expire) {
		this.expire = expire;
	}
	
}
