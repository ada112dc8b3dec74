/*
 * Stand-in for the qfpay cashier (billing) SDK, which no registry here serves: the order handed
 * to CashierActivity in the "qt" extra (type, total in fen, goods, an argument the app always
 * passes as null, mobile).
 */
package com.qfpay.sdk.entity;

import java.io.Serializable;
import java.util.List;

public class QTHolder implements Serializable {
	private int type;
	private int totalAmt;
	private List<Good> goods;
	private String extra;
	private String mobile;

	public QTHolder(int type, int totalAmt, List<Good> goods, String extra, String mobile) {
		this.type = type;
		this.totalAmt = totalAmt;
		this.goods = goods;
		this.extra = extra;
		this.mobile = mobile;
	}
}
