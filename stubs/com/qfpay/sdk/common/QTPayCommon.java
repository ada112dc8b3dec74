/*
 * Stand-in for the qfpay cashier (billing) SDK, which no registry here serves: the SDK's shared
 * settings object. It keeps what it is given and contacts no service.
 */
package com.qfpay.sdk.common;

import java.util.HashMap;

public class QTPayCommon {
	private static final QTPayCommon instance = new QTPayCommon();

	private String userToken;
	private QTEnviroment enviroment;
	private String appCode;
	private String appKey;
	private String wxAppId;
	private String outOrderToken;

	public static QTPayCommon getInstance() {
		return instance;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public void setEnviroment(QTEnviroment enviroment) {
		this.enviroment = enviroment;
	}

	public void setAppInfo(String appCode, String appKey, String wxAppId) {
		this.appCode = appCode;
		this.appKey = appKey;
		this.wxAppId = wxAppId;
	}

	public void setOutOrderToken(String outOrderToken) {
		this.outOrderToken = outOrderToken;
	}

	/** Answers onSuccess at once, on the calling thread, with an empty payment types map. */
	public void getSettingConfiguration(String orderToken, QTCallBack callBack) {
		callBack.onSuccess(new HashMap<String, Object>());
	}
}
