/*
 * Stand-in for the JPush push service SDK, which no registry here serves. It registers nothing;
 * setAlias answers success at once on the calling thread. The constants name the broadcast the
 * service sends for a custom message (a test sends it itself).
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	public static void init(Context context) {
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		// JPush reports the alias result later, from its own thread.
		callback.gotResult(0, alias, null);
	}
}
