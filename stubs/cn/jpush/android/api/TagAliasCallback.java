/*
 * Stand-in for the JPush push service SDK, which no registry here serves: the result of
 * JPushInterface.setAlias (code 0 is success).
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
