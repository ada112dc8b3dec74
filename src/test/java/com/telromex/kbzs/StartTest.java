/*
 * Covers the launch path under Robolectric. The splash finishes within a second of main-looper
 * time and starts the guide on a first run, or home once IS_FIRST_IN is false. A returning user is
 * simulated by emptying the process-wide CacheDataUtil, so launch must refill it from the
 * database. The home tiles are tested logged out and for the unread order count. The last test
 * drives DataBaseService directly to pin down how bean fields map to rows.
 */
package com.telromex.kbzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.google.gson.Gson;
import com.telromex.kbzs.bean.UserInfoLine;
import com.telromex.kbzs.bean.UserUpload;
import com.telromex.kbzs.constant.ConstValue;
import com.telromex.kbzs.util.CacheDataUtil;
import com.telromex.kbzs.util.DataBaseService;
import com.telromex.kbzs.util.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The start: first run, a returning user, the home tiles, and the storage rules they rest on. */
public class StartTest extends AppTestBase {

	private static Activity afterSplash() {
		Activity splash = start(SplashActivity.class);
		// One second of main-looper time is enough for the splash to start its next screen and
		// finish.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(splash.isFinishing());
		return splash;
	}

	@Test
	public void firstRunShowsTheGuideThenHome() {
		GuideActivity guide = next(afterSplash(), GuideActivity.class);
		// Showing the guide already stores IS_FIRST_IN as false; the default of true would reveal
		// an unset flag.
		assertEquals(false, SharedPreferencesHelper.getBoolean(ConstValue.IS_FIRST_IN, true));
		((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(3);
		// Runs work posted by the page change before clicking.
		ShadowLooper.idleMainLooper();
		click(guide, R.id.guide_taste_image);
		MainActivity main = next(guide, MainActivity.class);
		assertTrue(texts(main).contains("看病找谁"));
		// the share image the share screens hand on exists
		assertTrue(new java.io.File(MainActivity.TEST_IMAGE).isFile());
	}

	@Test
	public void returningUserIsRestoredFromTheDatabase() {
		SharedPreferencesHelper.setBoolean(ConstValue.IS_FIRST_IN, false);
		logIn();
		// a restart: the process-wide cache is empty again
		CacheDataUtil.getInstance().setCurLineUser(null, false);
		CacheDataUtil.getInstance().setCurBaseUser(null, false);

		next(afterSplash(), MainActivity.class);
		assertEquals("13800138000", CacheDataUtil.getInstance().getCurLineUser().getRegisterName());
		assertNotNull(CacheDataUtil.getInstance().getCurBaseUser().getRealName());
	}

	@Test
	public void loggedOutHomeAsksForLoginBeforeOrdersAndNews() {
		SharedPreferencesHelper.setBoolean(ConstValue.IS_FIRST_IN, false);
		MainActivity main = next(afterSplash(), MainActivity.class);
		click(main, R.id.module_order_layout);
		assertTrue(dialogTexts().contains("您尚未登录，请先登录"));
		assertNull(shadowOf(main).getNextStartedActivity());
		// The order tile starts nothing while logged out, yet the kbzs tile opens its tabs screen
		// without a login.
		click(main, R.id.module_kbzs_layout);
		assertEquals(KbzsTabsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeLoadsTheUnreadOrderCounts() {
		returningUserIsRestoredFromTheDatabase();
		// -1 means not loaded yet; once loaded, the count must be exactly 1.
		waitFor(() -> SharedPreferencesHelper.getInt(ConstValue.KBZX_ORDER_NUMBER, -1) >= 0);
		assertEquals(1, SharedPreferencesHelper.getInt(ConstValue.KBZX_ORDER_NUMBER, -1));
	}

	@Test
	public void databaseRowsFollowTheBeanMapping() {
		DataBaseService db = DataBaseService.getInstance();
		db.OpenDb();
		UserUpload upload = new UserUpload();
		// The server id -1 is kept apart from the local key the insert assigns.
		upload.setId(-1);
		upload.setLocalUrl("/sdcard/a.jpg");
		assertTrue(db.insertUserUpload(upload) == upload);
		assertNotNull("the new key is written back", upload.getLocalId());
		UserUpload second = new UserUpload();
		db.insertUserUpload(second);
		// Keys go in as one comma-separated string; the rows come back in insertion order, as the
		// assertions rely on.
		List<UserUpload> found = db.getUserUploadsByLocalFilePackage(upload.getLocalId() + "," + second.getLocalId());
		assertEquals("/sdcard/a.jpg", found.get(0).getLocalUrl());
		assertEquals(Integer.valueOf(-1), found.get(0).getId());
		assertNull("unset boxed fields stay null", found.get(1).getLocalUrl());

		// a server key is kept as given; a second row with the same key fails and gives null
		UserInfoLine line = new Gson().fromJson("{\"id\":42,\"accountBalance\":5}", UserInfoLine.class);
		assertNotNull(db.insertUserInfoLine(line));
		assertNull(db.insertUserInfoLine(line));
		line.setAccountBalance(7.5f);
		// One row changes, and it is found again by id 42.
		assertEquals(1, db.updateUserInfoLine(line));
		assertEquals(Float.valueOf(7.5f), db.findUserInfoLineById(42).getAccountBalance());

		// After the first upload is deleted, the same lookup finds only the second.
		assertEquals(1, db.deleteUserUpload(upload.getLocalId()));
		assertEquals(1, db.getUserUploadsByLocalFilePackage(upload.getLocalId() + "," + second.getLocalId()).size());
		db.CloseDb();
	}
}
