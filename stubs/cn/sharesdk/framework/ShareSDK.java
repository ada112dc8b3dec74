/*
 * Stand-in for the ShareSDK sign-in and share SDK, which no registry here serves: the entry point
 * the app calls. It keeps one Platform per name and contacts no service.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	public static void initSDK(Context context) {
	}

	/**
	 * Both timeouts are ignored here; ShareSDK applies them to its network requests.
	 */
	public static void setConnTimeout(int timeout) {
	}

	public static void setReadTimeout(int timeout) {
	}

	/** The same object for the same name, so a signed-in Db is seen by every caller. */
	public static synchronized Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = new Platform(name);
			platforms.put(name, platform);
		}
		return platform;
	}
}
