/*
 * Launch screen that decides, one second after opening, where to go: GuideActivity on the first
 * run and MainActivity on any later run. The first-run preference is cleared as soon as it is read
 * as true. On later runs, IsLoginBefore reloads the saved user from the database into the cache
 * and session before the delayed message fires. Its result only picks between GO_MAIN and GO_HOME,
 * and the handler opens MainActivity for both.
 */
package com.telromex.kbzs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.telromex.kbzs.bean.UserInfoBase;
import com.telromex.kbzs.bean.UserInfoLine;
import com.telromex.kbzs.constant.ConstValue;
import com.telromex.kbzs.util.CacheDataUtil;
import com.telromex.kbzs.util.DataBaseService;
import com.telromex.kbzs.util.SessionUtil;
import com.telromex.kbzs.util.SharedPreferencesHelper;

/**
 * 引导界面 判断是否第一次运行以及是否登录过
 * 
 */
public class SplashActivity extends Activity {
	// 延迟1秒
	private static final long SPLASH_DELAY_MILLIS = 1000;

	// 引导进入
	private static final int GO_HOME = 1000;

	// 进入引导页面
	private static final int GO_GUIDE = 1001;

	// 进入主界面
	private static final int GO_MAIN = 1002;

	/**
	 * Defaults to true when the preference has never been written.
	 */
	boolean isFirstIn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		init();
	}

	private void init() {
		isFirstIn = SharedPreferencesHelper.getBoolean(ConstValue.IS_FIRST_IN, true);

		if (!isFirstIn) {
			if (IsLoginBefore()) {
				mHandler.sendEmptyMessageDelayed(GO_MAIN, SPLASH_DELAY_MILLIS);
			} else {
				mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
			}
		} else {

			// Written before the guide opens, so a later launch skips the guide even if this one
			// is left early.
			SharedPreferencesHelper.setBoolean(ConstValue.IS_FIRST_IN, false);
			// 第一次运行，1秒后进入引导页面
			mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
		}
	}

	/**
	 * Every target starts the next screen and finishes this one, so the splash screen is not left
	 * in the back stack.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case GO_HOME:
				goMain();
				break;
			case GO_GUIDE:
				goGuide();
				break;
			case GO_MAIN:
				goMain();
				break;
			}

			super.handleMessage(msg);
		}
	};

	private void goHome() {
		Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	private void goGuide() {
		Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
		intent.putExtra(ConstValue.INTO_GUIDE_TYPE, ConstValue.SPLASH_TO_GUIDE);
		startActivity(intent);
		finish();

	}

	private void goMain() {
		Intent intent = new Intent();
		intent.setClass(SplashActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	// 检测应用程序是否登录过
	private boolean IsLoginBefore() {
		// Without the login flag, returns false without opening the database.
		boolean status = SharedPreferencesHelper.getBoolean(ConstValue.IS_LOGIN, false);
		boolean isSuccess = false;
		if (status) {
			
			// 获取用户信息
			Integer userId = SharedPreferencesHelper.getInt(ConstValue.USER_ID, -1);
			Integer userRealId = SharedPreferencesHelper.getInt(ConstValue.USER_REAL_ID, -1);
			String sessionId = SharedPreferencesHelper.getString(ConstValue.SESSION_ID, null);

			DataBaseService dataBaseHelper = DataBaseService.getInstance();
			dataBaseHelper.OpenDb();

			UserInfoLine userInfoLine = dataBaseHelper.findUserInfoLineById(userId);
			if (userInfoLine != null) {
				UserInfoBase userInfoBase = dataBaseHelper.findUserInfoBaseById(userRealId);

				if (userInfoBase != null) {
					// 保存用户信息到缓存
					CacheDataUtil.getInstance().setCurLineUser(userInfoLine, false);
					CacheDataUtil.getInstance().setCurBaseUser(userInfoBase, false);
					CacheDataUtil.getInstance().setAlias(getApplicationContext());
					SessionUtil.setSessionId(sessionId, false);
					isSuccess = true;
				}
			}

			// Closed whether or not the lookups succeeded.
			dataBaseHelper.CloseDb();
		}
		return isSuccess;
	}
}
