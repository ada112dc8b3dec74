/*
 * Shared string keys and a few fixed flags. Each key is a literal that readers and writers must
 * spell the same way. Two of the string values are Chinese module labels rather than keys.
 */
package com.telromex.kbzs.constant;

public class ConstValue {

	
	public static final String KEY_MODULE_NAME="MODULE_NAME";
	public static final String KEY_DATA="DATA";
	public static final String KEY_APP_NAME="APP_NAME";
	public static final String KEY_MSG_TYPE="MSG_TYPE";
	public static final String KBZX_MODLE = "看病咨询订单";
	public static final String YYJH_MODLE = "预约加号订单";
	public static final String USER_ID = "userId";
	public static final String USER_REAL_ID = "userRealId";
	public static final String SESSION_ID = "sessionId";
	public static final String IS_LOGIN = "isLogin";
	public static final String VERSION_UPDATE = "VersionUpdate";
	public static final String KBZX_ORDER_NUMBER = "kbzxUnreadNumber";
	public static final String YYJH_ORDER_NUMBER = "YyjhUnreadNumber";
	public static final String QT_TOKEN = "qtToken";
	
	public static final String HISTORY_SEARCH = "historySearch";
	public static final String IS_FIRST_IN = "isFirstIn";
	public static final String INTO_GUIDE_TYPE = "intoGuideType";
	/**
	 * The two guide values are distinct ints, 1 and 2, so code reading them can tell which of the
	 * two paths was taken.
	 */
	public static final int SPLASH_TO_GUIDE = 1;
	public static final int OTHER_TO_GUIDE = 2;
		
	/**
	 * These flags are compile-time constants. Changing one needs a rebuild of every class that
	 * reads it.
	 */
	public static final boolean NOTIFICATION_NEED_SOUND = true;
	public static final boolean NOTIFICATION_NEED_VIBRATE = true;
}
