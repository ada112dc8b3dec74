/*
 * Stand-in for the ShareSDK sign-in and share SDK, which no registry here serves: the WeChat
 * platform's name, as the app compares it ("Wechat").
 */
package cn.sharesdk.wechat.friends;

public class Wechat {
	public static final String NAME = "Wechat";
}
