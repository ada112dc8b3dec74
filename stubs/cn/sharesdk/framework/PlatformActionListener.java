/*
 * Stand-in for the ShareSDK sign-in and share SDK, which no registry here serves: the listener
 * Platform.showUser reports to.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
