/*
 * Stand-in for the ShareSDK sign-in and share SDK, which no registry here serves: the QQ
 * platform's name, as the app compares it ("QQ").
 */
package cn.sharesdk.tencent.qq;

public class QQ {
	public static final String NAME = "QQ";
}
