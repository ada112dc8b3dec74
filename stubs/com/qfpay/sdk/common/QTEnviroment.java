/*
 * Stand-in for the qfpay cashier (billing) SDK, which no registry here serves: the environment
 * the app selects.
 */
package com.qfpay.sdk.common;

public enum QTEnviroment {
	WORK
}
