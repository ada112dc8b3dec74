/*
 * Stand-in for the ShareSDK sign-in and share SDK, which no registry here serves: the app's hook
 * to change the content for the platform chosen in the share sheet.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
