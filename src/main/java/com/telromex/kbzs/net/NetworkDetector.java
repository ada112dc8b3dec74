/*
 * Static connectivity checks through ConnectivityManager. Two methods test whether a specific
 * transport, Wi-Fi or mobile, is connected, and the third tests whether the default network is
 * connected or still connecting.
 */
package com.telromex.kbzs.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkDetector {

	/**
	 * 判断当前WiFi网络是否在连接状态
	 */
	public static boolean wifiIsActive(Context context){
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getNetworkInfo returns null on devices without that transport, which the null check
		// turns into false.
		NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		// True only for a completed connection, not one in progress.
		return activeNetInfo != null && activeNetInfo.isConnected();
	}

	/**
	 * 判断当前G3网络(或者G2)是否在连接状态
	 */
	public static boolean G3IsActive(Context context){
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Same check for the mobile transport.
		NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		return activeNetInfo != null && activeNetInfo.isConnected();
	}
	
	public static boolean IsActive(Context context){
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no default network, which yields false.
		NetworkInfo activeInfo = manager.getActiveNetworkInfo();
		
		// Looser than the two checks above: a connection still being set up also counts, so true
		// can come before traffic can flow.
		return ((activeInfo != null) && activeInfo.isConnectedOrConnecting());
	}
}
