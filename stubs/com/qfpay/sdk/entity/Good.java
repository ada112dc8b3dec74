/*
 * Stand-in for the qfpay cashier (billing) SDK, which no registry here serves: one item of an
 * order (name, count, price in fen, description).
 */
package com.qfpay.sdk.entity;

import java.io.Serializable;

public class Good implements Serializable {
	private String name;
	private int count;
	private int price;
	private String desc;

	public Good(String name, int count, int price, String desc) {
		this.name = name;
		this.count = count;
		this.price = price;
		this.desc = desc;
	}
}
