/*
 * Stand-in for the ShareSDK sign-in and share SDK, which no registry here serves: the share sheet.
 * show() only keeps this content as the last shown (getLastShown); a test picks a platform with
 * share(name), which runs the customize callback. Nothing is sent anywhere.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {
	private static OnekeyShare lastShown;

	private String title;
	private String titleUrl;
	private String text;
	private String url;
	private String imagePath;
	private String imageUrl;
	private String comment;
	private String site;
	private String siteUrl;
	private ShareContentCustomizeCallback callback;

	/**
	 * Empty here; in ShareSDK it makes authorization skip the installed client app.
	 */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		lastShown = this;
	}

	/** Test hook: the OnekeyShare whose show() ran last, or null. */
	public static OnekeyShare getLastShown() {
		return lastShown;
	}

	/**
	 * Test hook: the user picks the platform named platName ("Wechat", "QQ", "SinaWeibo"...). The
	 * callback changes the title and text set here; the result is returned.
	 */
	public Platform.ShareParams share(String platName) {
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(title);
		params.setText(text);
		if (callback != null) {
			callback.onShare(ShareSDK.getPlatform(platName), params);
		}
		return params;
	}

	public String getTitle() {
		return title;
	}

	public String getTitleUrl() {
		return titleUrl;
	}

	public String getText() {
		return text;
	}

	public String getUrl() {
		return url;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
