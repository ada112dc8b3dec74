/*
 * Stand-in for the qfpay cashier (billing) SDK, which no registry here serves: the answer to
 * QTPayCommon.getSettingConfiguration.
 */
package com.qfpay.sdk.common;

import java.util.Map;

public interface QTCallBack {
	void onSuccess(Map<String, Object> dataMap);

	void onError(Map<String, String> errorInfo);
}
