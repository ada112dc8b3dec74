/*
 * Runs once per process before any activity starts. It sets up the database service, the
 * preferences, the file helper, the image loader with its default configuration and the push
 * client, all with the application context.
 */
package com.telromex.kbzs;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telromex.kbzs.util.DataBaseService;
import com.telromex.kbzs.util.FileUtil;
import com.telromex.kbzs.util.SharedPreferencesHelper;

/**
 * Sets the app up before the launcher runs: the database, the preferences, the image loader and
 * the push service.
 */
public class KbzsApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		DataBaseService.getInstance().init(this);
		SharedPreferencesHelper.init(this);
		FileUtil.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		JPushInterface.init(this);
	}
}
