/*
 * Holds the session id in a static field; setSessionId can also store it under
 * ConstValue.SESSION_ID, but getSessionId reads only the field, which is null until set.
 */
package com.telromex.kbzs.util;

import com.telromex.kbzs.constant.ConstValue;

public class SessionUtil {

	/**
	 * 私有构造函数，以免通过new实例化
	 */
	private SessionUtil(){
		
	}
	
	private static String sessionId;

	public static String getSessionId() {
		return sessionId;
	}

	public static void setSessionId(String sessionId,boolean refreshSharePref) {
		SessionUtil.sessionId = sessionId;
		if(refreshSharePref){
			SharedPreferencesHelper.setString(ConstValue.SESSION_ID, sessionId);
		}
	}
}
