/*
 * Robolectric tests that drive the account screens through their views against a test server held
 * in the inherited field server. Each test starts activities, types into fields by id, clicks, and
 * waits for the asynchronous requests. It then checks the login state kept in
 * SharedPreferencesHelper, CacheDataUtil and the database. The private helpers cover three login
 * paths: loggedIn goes through the settings screen and delivers the result, logsIn uses the login
 * screen directly, and restoresLogin simulates a restart through SplashActivity.
 */
package com.telromex.kbzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.telromex.kbzs.bean.UserInfoLine;
import com.telromex.kbzs.util.CacheDataUtil;
import com.telromex.kbzs.util.DataBaseService;
import com.telromex.kbzs.util.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** The account screens: log in, third-party sign-in, register, forgotten and changed password, log out. */
public class AccountsTest extends AppTestBase {

	/**
	 * A number the server already has an account for: logging in with "123456" succeeds, and
	 * registering it is refused.
	 */
	private static final String DEMO = "13800138000";

	// ---- log in from the settings header
	@Test
	public void logInFromSettingsShowsNameAndBalance() {
		PersonalSetActivity personal = loggedIn(DEMO, "123456");
		// The full text list is passed as the failure message, so a mismatch shows what the screen
		// actually contains.
		assertTrue(texts(personal), texts(personal).contains("张三:"));
		assertTrue(texts(personal).contains("余额(￥1,000)"));
		assertTrue(texts(personal).contains(DEMO));
		assertTrue(SharedPreferencesHelper.getBoolean("isLogin", false));
		// The saved ids must match the cached user objects, which is what restoresLogin and later
		// screens rely on.
		assertEquals((int) CacheDataUtil.getInstance().getCurLineUser().getId(), SharedPreferencesHelper.getInt("userId", -1));
		assertEquals((int) CacheDataUtil.getInstance().getCurBaseUser().getUserInfoBaseId(), SharedPreferencesHelper.getInt("userRealId", -1));
	}

	// ---- WeChat sign-in, unknown account binds a phone, then logs straight in
	@Test
	public void weChatSignUpBindsPhoneThenLogsIn() {
		// Seeds the shared WeChat platform with an account; the finally block clears it so other
		// tests do not see it.
		ShareSDK.getPlatform(Wechat.NAME).placeAccount("wx-1", "微信用户", "http://x/icon.png", "f");
		try {
			LoginActivity login = start(LoginActivity.class);
			click(login, R.id.login_wechat_view);
			// WeChat sign-in is asynchronous, so the test waits until the bind page has been
			// started.
			waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
			ThirdSignupPage page = next(login, ThirdSignupPage.class);
			type(page, R.id.third_phone_edit, "13911112222");
			click(page, R.id.third_code_btn);
			// The code exists only once the server has recorded it for that number.
			waitFor(() -> server.getVerifyCode("13911112222") != null);
			type(page, R.id.third_code_edit, server.getVerifyCode("13911112222"));
			click(page, R.id.third_submit_btn);
			waitFor(page::isFinishing);
			next(page, MainActivity.class);
			// The new account takes its real name from the WeChat nickname.
			assertEquals("微信用户", CacheDataUtil.getInstance().getCurBaseUser().getRealName());
			assertTrue(restoresLogin());

			// A second sign-in with the same WeChat account must finish the login screen without
			// the bind page and log in as the bound phone.
			LoginActivity again = start(LoginActivity.class);
			click(again, R.id.login_wechat_view);
			waitFor(again::isFinishing);
			assertEquals("13911112222", CacheDataUtil.getInstance().getCurLineUser().getRegisterName());
		} finally {
			ShareSDK.getPlatform(Wechat.NAME).placeAccount(null, null, null, null);
		}
	}

	// ---- register in two steps and land on the main screen logged in
	@Test
	public void registerInTwoStepsLogsIn() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.login_regist_btn);
		RegisterActivity step1 = next(login, RegisterActivity.class);
		type(step1, R.id.register_phone_edit, "13922223333");
		type(step1, R.id.register_passwd_edit, "pw3333");
		click(step1, R.id.register_next_btn);
		waitFor(() -> shadowOf(step1).peekNextStartedActivity() != null);
		RegisterNActivity step2 = next(step1, RegisterNActivity.class);
		// Advances the main looper two seconds so the resend countdown has updated its text.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(texts(step2), texts(step2).contains("秒后点击重新获取"));
		// No code button is pressed here; the server already holds a code for the number once step
		// 1 has moved on.
		type(step2, R.id.register_code_edit, server.getVerifyCode("13922223333"));
		click(step2, R.id.register_regist_btn);
		waitFor(() -> shadowOf(step2).peekNextStartedActivity() != null);
		// the one home screen comes to the front and the sign-in screens above it close
		Intent home = shadowOf(step2).peekNextStartedActivity();
		// The home screen is launched singleTask, which is why the sign-in screens above it close.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, home.resolveActivityInfo(step2.getPackageManager(), 0).launchMode);
		PersonalSetActivity personal = settings(next(step2, MainActivity.class));
		assertTrue(texts(personal), texts(personal).contains("13922223333"));
		assertTrue(restoresLogin());
	}

	// ---- forgotten password: code, new password, logged in
	@Test
	public void forgottenPasswordResetsAndLogsIn() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.login_forget_btn);
		ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
		type(forget, R.id.forgetpsw_phone_edit, DEMO);
		click(forget, R.id.forgetpsw_code_btn);
		waitFor(() -> server.getVerifyCode(DEMO) != null);
		type(forget, R.id.forgetpsw_code_edit, server.getVerifyCode(DEMO));
		type(forget, R.id.forgetpsw_passwd_edit, "newpass");
		click(forget, R.id.forgetpsw_submit_btn);
		waitFor(() -> shadowOf(forget).peekNextStartedActivity() != null);
		next(forget, MainActivity.class);
		assertEquals(DEMO, CacheDataUtil.getInstance().getCurLineUser().getRegisterName());
		assertTrue(SharedPreferencesHelper.getBoolean("isLogin", false));
		// The new password must also work through the plain login screen.
		assertTrue(logsIn(DEMO, "newpass"));
	}

	// ---- change password from account management
	@Test
	public void changePasswordThenLogInWithNewOne() throws Exception {
		PersonalSetActivity personal = loggedIn(DEMO, "123456");
		click(personal, R.id.personal_set_accountmgr_layout);
		AccountManageActivity manage = next(personal, AccountManageActivity.class);
		assertEquals(DEMO, ((TextView) manage.findViewById(R.id.account_user_text)).getText().toString());
		click(manage, R.id.account_password_layout);
		ModifyPasswordActivity modify = next(manage, ModifyPasswordActivity.class);
		type(modify, R.id.modifypsw_oldpsw_edit, "123456");
		type(modify, R.id.modifypsw_newpsw_edit, "654321");
		click(modify, R.id.modifypsw_submit_btn);
		waitFor(modify::isFinishing);
		assertEquals("密码修改成功", toast());
		// Reads the private password field by reflection, with the database opened and closed
		// around the lookup; the stored value must equal the typed new password.
		Field password = UserInfoLine.class.getDeclaredField("password");
		password.setAccessible(true);
		DataBaseService db = DataBaseService.getInstance();
		db.OpenDb();
		assertEquals("654321", password.get(db.findUserInfoLineById(CacheDataUtil.getInstance().getCurLineUser().getId())));
		db.CloseDb();
		assertTrue(logsIn(DEMO, "654321"));
	}

	// ---- log out through the action sheet
	@Test
	public void logOutClearsLoginAndShowsHint() {
		PersonalSetActivity personal = loggedIn(DEMO, "123456");
		click(personal, R.id.personal_set_logout_btn);
		// Clicks the action-sheet row by its text; the row runs its listener and then dismisses
		// the sheet.
		clickDialogText("确认退出登录");
		waitFor(() -> shadowOf(personal).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(personal).getNextStartedActivity().getComponent().getClassName());
		assertFalse(SharedPreferencesHelper.getBoolean("isLogin", true));
		// The default passed is 0, so getting -1 proves the app wrote -1.
		assertEquals(-1, SharedPreferencesHelper.getInt("userId", 0));
		assertNull(CacheDataUtil.getInstance().getCurLineUser());
		// The settings screen switches to its logged-out view in place.
		assertEquals(View.VISIBLE, personal.findViewById(R.id.personal_set_hint_layout).getVisibility());
		assertEquals(View.GONE, personal.findViewById(R.id.personal_set_account_layout).getVisibility());
	}

	// ---- error paths
	@Test
	public void loginRefusesEmptyFieldsAndShowsServerTextForWrongPassword() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.login_login_btn);
		// Empty fields are rejected with a dialog right away, with no wait, while server errors
		// arrive later as toasts.
		assertTrue(dialogTexts().contains("登录帐号不能为空"));
		type(login, R.id.login_user_edit, DEMO);
		click(login, R.id.login_login_btn);
		assertTrue(dialogTexts().contains("密码不能为空"));
		type(login, R.id.login_password_edit, "wrong");
		click(login, R.id.login_login_btn);
		waitToast("帐号或密码错误");
		assertFalse(login.isFinishing());
		assertNull(CacheDataUtil.getInstance().getCurLineUser());
	}

	@Test
	public void registerRefusesBadNumberExistingNumberAndWrongCode() {
		RegisterActivity step1 = start(RegisterActivity.class);
		type(step1, R.id.register_phone_edit, "12345");
		type(step1, R.id.register_passwd_edit, "pw");
		click(step1, R.id.register_next_btn);
		assertTrue(dialogTexts().contains("无效的电话号码"));
		type(step1, R.id.register_phone_edit, DEMO);
		click(step1, R.id.register_next_btn);
		waitToast("此用户已被注册");
		// Returning null confirms that the refused number started no activity.
		assertNull(shadowOf(step1).getNextStartedActivity());

		type(step1, R.id.register_phone_edit, "13933334444");
		click(step1, R.id.register_next_btn);
		waitFor(() -> shadowOf(step1).peekNextStartedActivity() != null);
		RegisterNActivity step2 = next(step1, RegisterNActivity.class);
		click(step2, R.id.register_regist_btn);
		assertTrue(dialogTexts().contains("验证码不能为空"));
		// The "x" prefix guarantees a code that does not match.
		type(step2, R.id.register_code_edit, "x" + server.getVerifyCode("13933334444"));
		click(step2, R.id.register_regist_btn);
		waitToast("验证码不匹配");
		// A null balance shows that no account was created for the number.
		assertNull(server.getBalance("13933334444"));
	}

	@Test
	public void modifyPasswordRefusesWrongOldPassword() {
		loggedIn(DEMO, "123456");
		ModifyPasswordActivity modify = start(ModifyPasswordActivity.class);
		type(modify, R.id.modifypsw_oldpsw_edit, "000000");
		type(modify, R.id.modifypsw_newpsw_edit, "654321");
		click(modify, R.id.modifypsw_submit_btn);
		waitToast("用户密码错误");
		assertFalse(modify.isFinishing());
		// The old password must still work after the refused change.
		assertTrue(logsIn(DEMO, "123456"));
	}

	// ---- helpers

	private static PersonalSetActivity settings(MainActivity main) {
		click(main, R.id.title_account);
		return next(main, PersonalSetActivity.class);
	}

	/** Main screen, settings, header, login; the login's result goes back to the settings screen. */
	private PersonalSetActivity loggedIn(String phone, String password) {
		PersonalSetActivity personal = settings(start(MainActivity.class));
		click(personal, R.id.personal_set_head_layout);
		// The request intent is captured before next() so it can be handed back with receiveResult
		// below.
		Intent request = shadowOf(personal).peekNextStartedActivityForResult().intent;
		LoginActivity login = next(personal, LoginActivity.class);
		type(login, R.id.login_user_edit, phone);
		type(login, R.id.login_password_edit, password);
		click(login, R.id.login_login_btn);
		waitFor(login::isFinishing);
		// Robolectric does not pass results between activities by itself, so the login's result
		// code and intent are delivered to the settings screen by hand.
		shadowOf(personal).receiveResult(request, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		return personal;
	}

	private static void waitToast(String text) {
		waitFor(() -> text.equals(toast()));
	}

	private boolean logsIn(String phone, String password) {
		// Clearing the cache first means the return value reflects only this attempt.
		CacheDataUtil.getInstance().setCurLineUser(null, false);
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_user_edit, phone);
		type(login, R.id.login_password_edit, password);
		click(login, R.id.login_login_btn);
		// Waits for either outcome, so a wrong password ends the wait instead of timing out.
		waitFor(() -> login.isFinishing() || "帐号或密码错误".equals(toast()));
		return CacheDataUtil.getInstance().getCurLineUser() != null;
	}

	/** A restart: empty caches, SplashActivity restores the saved login from the database. */
	private static boolean restoresLogin() {
		CacheDataUtil.getInstance().setCurLineUser(null, false);
		CacheDataUtil.getInstance().setCurBaseUser(null, false);
		// Marks the app as already opened before the splash screen starts.
		SharedPreferencesHelper.setBoolean("isFirstIn", false);
		SplashActivity splash = start(SplashActivity.class);
		// Advances two seconds past the splash delay; the splash must then have started its next
		// screen.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertNotNull(shadowOf(splash).getNextStartedActivity());
		// Both caches must be filled again from the saved login.
		return CacheDataUtil.getInstance().getCurLineUser() != null && CacheDataUtil.getInstance().getCurBaseUser() != null;
	}
}
