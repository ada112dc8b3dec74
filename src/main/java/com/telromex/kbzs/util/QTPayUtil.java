/*
 * Static holder for one payment at a time: tokens, the order number and the payment type are
 * shared app-wide until clear runs.
 */
package com.telromex.kbzs.util;

import com.qfpay.sdk.common.QTPayCommon;

import java.util.Map;
import java.util.UUID;

/**
 * Payment state kept across the qfpay cashier round-trip (钱通支付工具).
 */
public class QTPayUtil {
	public static String userToken;
	public static String orderToken;
	public static String outSn;
	/** Nothing sets it; the cashier gets null. */
	public static String mobile;
	public static Map<String, Object> paymentType;

	public static QTPayCommon getQTPayCommon() {
		return QTPayCommon.getInstance();
	}

	/** A new random out_sn (32 hex chars) for each order. */
	public static String GenerateNonceStr() {
		// randomUUID has 36 characters with four hyphens; removing them leaves 32.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** Forgets the tokens and the order of the user who signed out or in. */
	public static void clear() {
		userToken = null;
		orderToken = null;
		outSn = null;
		// mobile is left as it is, since clear does not touch it.
		paymentType = null;
	}
}
