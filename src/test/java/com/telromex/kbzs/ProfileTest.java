/*
 * Drives the settings area under Robolectric: profile, avatar, balance and top-up, feedback, about
 * with the update check, and sharing. Each test starts a fresh MainActivity, clicks through, and
 * takes every started screen with next. A child's result reaches its parent only when the test
 * passes the child's code and intent to the parent's shadow. Outcomes are checked on screen, in
 * the server object's records, in the local database row and in the process-wide CacheDataUtil,
 * which some tests alter first to force a reload.
 */
package com.telromex.kbzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.qfpay.sdk.activity.CashierActivity;
import com.telromex.kbzs.bean.UserInfoBase;
import com.telromex.kbzs.util.CacheDataUtil;
import com.telromex.kbzs.util.ContactUtil;
import com.telromex.kbzs.util.DataBaseService;
import com.telromex.kbzs.util.QTPayUtil;
import com.telromex.kbzs.util.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** Own summary, profile, avatar, balance, top-up, feedback, about and share. */
public class ProfileTest extends AppTestBase {

	@Test
	public void summaryShowsNameBalanceAvatarAndUpdateBadge() {
		login();
		// Set before the screen opens, so the about badge reads 1 below.
		SharedPreferencesHelper.setBoolean("VersionUpdate", true);
		// With the cached balance cleared, the 1,000 shown later has to be loaded again.
		CacheDataUtil.getInstance().getCurLineUser().setAccountBalance(null);
		PersonalSetActivity set = openSettings();
		waitFor(() -> texts(set).contains("余额(￥1,000)"));
		assertTrue(texts(set).contains("张三:") && texts(set).contains("13800138000"));
		assertEquals("1", badge(set, R.id.about_badge_label));
		waitFor(() -> shownImage(set, R.id.personal_set_head_image));
	}

	@Test
	public void editProfileUpdatesServerLocalRowAndSettings() {
		PersonalSetActivity set = login();
		// Logged in, the header opens the member editor; logged out, the same click opens the
		// login screen.
		click(set, R.id.personal_set_head_layout);
		MemberEditActivity edit = next(set, MemberEditActivity.class);
		type(edit, R.id.member_add_name_edit, "李四");
		click(edit, R.id.member_add_sex_edit);
		// The option picked here is stored as sex 1.
		clickDialogText("女");
		click(edit, R.id.member_add_birthday_edit);
		// Only the year wheel of the birthday popup is set, so the 05-20 expected below is the
		// month and day the picker already held.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((NumberPicker) popup.getContentView().findViewById(R.id.year)).setValue(1990);
		popup.dismiss();
		assertEquals("1990-05-20", ((TextView) edit.findViewById(R.id.member_add_birthday_edit)).getText().toString());
		click(edit, R.id.title_op_image);
		waitFor(edit::isFinishing);
		assertEquals("更改信息成功", toast());
		// Robolectric does not deliver the editor's result by itself, so its code and intent are
		// handed to the settings screen by hand.
		shadowOf(set).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertTrue(texts(set).contains("李四:"));
		UserInfoBase row = localRow();
		assertEquals("李四|1|1990-05-20", row.getRealName() + "|" + row.getSex() + "|" + row.getBornDay());
		// With the cached name spoiled, a new settings screen can show the new name only by
		// loading it from stored data.
		CacheDataUtil.getInstance().getCurBaseUser().setRealName("x");
		PersonalSetActivity again = openSettings();
		waitFor(() -> texts(again).contains("李四:"));
	}

	@Test
	public void avatarFromAlbumIsCompressedUploadedStoredAndShown() throws Exception {
		PersonalSetActivity set = login();
		click(set, R.id.personal_set_head_layout);
		MemberEditActivity edit = next(set, MemberEditActivity.class);
		click(edit, R.id.member_head_image);
		clickDialogText("从相册中选择");
		Intent pick = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A large PNG serves as the picked photo, so the uploaded file can be told apart from it
		// by format.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		waitFor(() -> "更改头像成功".equals(toast()));
		assertEquals(photo.getPath(), localRow().getLocalPhotoUrl());
		String photoUrl = localRow().getPhotoUrl();
		byte[] head = new byte[2];
		try (InputStream in = new URL(ContactUtil.getInstance().getHostUrl() + "/" + photoUrl).openStream()) {
			assertEquals(2, in.read(head));
		}
		// A PNG went in, so a start of 0xFF 0xD8, the JPEG start-of-image marker, shows it was
		// re-encoded; & 0xff first turns each signed byte into 0 to 255.
		assertTrue("uploaded as JPEG", (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8);
		waitFor(() -> shownImage(edit, R.id.member_head_image));
	}

	@Test
	public void balanceScreenShowsServerBalance() {
		PersonalSetActivity set = login();
		// With the cache at 0, the 1,000 waited for must come from the server.
		CacheDataUtil.getInstance().getCurLineUser().setAccountBalance(0f);
		click(set, R.id.personal_set_balance_layout);
		AccountBalanceActivity balance = next(set, AccountBalanceActivity.class);
		waitFor(() -> ((TextView) balance.findViewById(R.id.balance_text)).getText().toString().equals("1,000"));
	}

	@Test
	public void paidTopUpIsCreditedAndShown() {
		AccountBalanceActivity balance = openBalance();
		AccountRechargeActivity recharge = startRecharge(balance, "4.99");
		// Must come before next, which builds the cashier, because its onCreate reads the flag and
		// clears it.
		CashierActivity.setNextResultPaid(true);
		Activity cashier = next(recharge, CashierActivity.class);
		shadowOf(recharge).receiveResult(cashier.getIntent(), shadowOf(cashier).getResultCode(), shadowOf(cashier).getResultIntent());
		assertTrue(recharge.isFinishing());
		// 1,000 plus 4.99; polled because crediting follows the delivered result.
		waitFor(() -> server.getBalance("13800138000") == 1004.99f);
		shadowOf(balance).receiveResult(recharge.getIntent(), shadowOf(recharge).getResultCode(), shadowOf(recharge).getResultIntent());
		waitFor(() -> ((TextView) balance.findViewById(R.id.balance_text)).getText().toString().equals("1,004.99"));
	}

	@Test
	public void rechargeInputKeepsTheButtonOffBelowOneFen() {
		AccountBalanceActivity balance = openBalance();
		click(balance, R.id.balance_btn);
		AccountRechargeActivity recharge = next(balance, AccountRechargeActivity.class);
		EditText amount = recharge.findViewById(R.id.recharge_money_edit);
		amount.setText("0");
		// Appending 5 to 0 would make 05; the field refuses it and keeps 0, which is below one fen
		// (0.01), so the button stays off.
		amount.append("5");
		assertEquals("0", amount.getText().toString());
		assertFalse(recharge.findViewById(R.id.recharge_btn).isEnabled());
		// A third decimal is cut: 1.234 becomes 1.23, enough to enable the button.
		amount.setText("1.234");
		assertEquals("1.23", amount.getText().toString());
		assertTrue(recharge.findViewById(R.id.recharge_btn).isEnabled());
	}

	@Test
	public void unpaidTopUpLeavesBalance() {
		AccountBalanceActivity balance = openBalance();
		// No paid flag is set, and the cashier clears the flag after each use, so this cashier
		// answers not paid.
		AccountRechargeActivity recharge = startRecharge(balance, "50");
		Activity cashier = next(recharge, CashierActivity.class);
		shadowOf(recharge).receiveResult(cashier.getIntent(), shadowOf(cashier).getResultCode(), shadowOf(cashier).getResultIntent());
		assertFalse(recharge.isFinishing());
		// The dialog closing marks the not-paid handling as done before the balance is checked.
		waitFor(() -> !recharge.dialog.isShowing());
		assertEquals(1000f, server.getBalance("13800138000"), 0f);
	}

	@Test
	public void feedbackReachesServerAndThanks() {
		PersonalSetActivity set = login();
		click(set, R.id.personal_set_feedback_layout);
		FeedbackActivity feedback = next(set, FeedbackActivity.class);
		type(feedback, R.id.feedback_info_edit, "很好用");
		click(feedback, R.id.title_op_image);
		waitFor(() -> dialogTexts().contains("非常感谢"));
		// Exactly one entry, the text typed; List.toString adds the brackets.
		assertEquals("[很好用]", server.getFeedbacks().toString());
		clickDialogText("确定");
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void emptyFeedbackIsRefused() {
		// Nothing is typed, and the empty server list below shows the check stops it before
		// anything is sent.
		FeedbackActivity feedback = start(FeedbackActivity.class);
		click(feedback, R.id.title_op_image);
		assertTrue(dialogTexts().contains("请填写反馈信息"));
		assertTrue(server.getFeedbacks().isEmpty());
	}

	@Test
	public void loggedOutSettingsAskToLogInForBalanceAndFeedback() {
		PersonalSetActivity set = openSettings();
		for (int id : new int[] { R.id.personal_set_balance_layout, R.id.personal_set_feedback_layout }) {
			click(set, id);
			assertTrue(dialogTexts().contains("您尚未登陆,请先登录"));
			ShadowDialog.getLatestDialog().dismiss();
		}
		assertEquals(null, shadowOf(set).getNextStartedActivity());
	}

	@Test
	public void aboutShowsIntroduceAndGuideAgain() {
		AboutActivity about = openAbout();
		click(about, R.id.about_introduce_layout);
		IntroduceActivity intro = next(about, IntroduceActivity.class);
		assertTrue(texts(intro).contains("产品介绍"));
		click(about, R.id.about_welcome_layout);
		GuideActivity guide = next(about, GuideActivity.class);
		((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(3);
		// The pager was moved to index 3, the fourth page, where this button sits.
		click(guide, R.id.guide_taste_image);
		// Reached from about, the guide only finishes; on a first run it goes on to MainActivity
		// instead.
		assertTrue(guide.isFinishing());
		assertEquals(null, shadowOf(guide).getNextStartedActivity());
	}

	@Test
	public void newerVersionSetsBadgesAndOffersDownload() {
		AboutActivity about = openAbout();
		click(about, R.id.about_refresh_layout);
		waitFor(() -> dialogTexts().contains(about.getString(R.string.soft_update_updatebtn)));
		assertTrue(SharedPreferencesHelper.getBoolean("VersionUpdate", false));
		clickDialogText(about.getString(R.string.soft_update_updatebtn));
		// Taken before waiting, since the download dialog closes by itself when done.
		Dialog download = ShadowDialog.getLatestDialog();
		waitFor(() -> !download.isShowing());
		assertEquals(100, ((ProgressBar) download.findViewById(R.id.update_progress)).getProgress());
		assertTrue(new File(about.getExternalFilesDir(null), "kbzs.apk").exists());
		// New settings and about screens both show badge 1 from the stored flag.
		assertEquals("1", badge(openSettings(), R.id.about_badge_label));
		assertEquals("1", badge(openAbout(), R.id.refresh_badge_label));
	}

	@Test
	public void sameVersionSaysNoUpdate() {
		// The installed version code is raised to 2 so the check finds nothing newer.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 2;
		// Set first, so the empty badge at the end shows that the check cleared it.
		SharedPreferencesHelper.setBoolean("VersionUpdate", true);
		AboutActivity about = openAbout();
		click(about, R.id.about_refresh_layout);
		waitFor(() -> about.getString(R.string.soft_update_no).equals(toast()));
		assertEquals("", badge(openSettings(), R.id.about_badge_label));
	}

	@Test
	public void shareOffersTheAppWithItsImage() {
		PersonalSetActivity set = openSettings();
		click(set, R.id.personal_set_share_layout);
		// The sheet is only recorded, not shown, so its URL and image path can be read back.
		OnekeyShare shown = OnekeyShare.getLastShown();
		assertEquals(set.getString(R.string.kbzs_app_url), shown.getUrl());
		assertEquals(MainActivity.TEST_IMAGE, shown.getImagePath());
		assertTrue(new File(MainActivity.TEST_IMAGE).exists());
	}

	// ---- helpers

	/** Logs the demo user in through the settings header and the login screen. */
	private PersonalSetActivity login() {
		PersonalSetActivity set = openSettings();
		click(set, R.id.personal_set_head_layout);
		LoginActivity login = next(set, LoginActivity.class);
		logIn(login);
		// Handed back by hand so the settings screen updates for the signed-in user.
		shadowOf(set).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		return set;
	}

	private static PersonalSetActivity openSettings() {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.title_account);
		return next(main, PersonalSetActivity.class);
	}

	private AboutActivity openAbout() {
		PersonalSetActivity set = openSettings();
		click(set, R.id.personal_set_about_layout);
		return next(set, AboutActivity.class);
	}

	private AccountBalanceActivity openBalance() {
		PersonalSetActivity set = login();
		click(set, R.id.personal_set_balance_layout);
		return next(set, AccountBalanceActivity.class);
	}

	private static AccountRechargeActivity startRecharge(AccountBalanceActivity balance, String amount) {
		click(balance, R.id.balance_btn);
		AccountRechargeActivity recharge = next(balance, AccountRechargeActivity.class);
		type(recharge, R.id.recharge_money_edit, amount);
		// The button is pressed only once QTPayUtil.userToken is set, which happens some time
		// after the screen opens.
		waitFor(() -> QTPayUtil.userToken != null);
		click(recharge, R.id.recharge_btn);
		// peek rather than get leaves the intent queued for the caller's next.
		waitFor(() -> shadowOf(recharge).peekNextStartedActivity() != null);
		return recharge;
	}

	/** The update badge on a label: its text while shown, else "". */
	private static String badge(Activity activity, int labelId) {
		// The badge must be the second child of the label's parent; INVISIBLE and GONE both give
		// an empty string.
		View badge = ((ViewGroup) activity.findViewById(labelId).getParent()).getChildAt(1);
		return badge.getVisibility() == View.VISIBLE ? ((TextView) badge).getText().toString() : "";
	}

	/** True once the image loader has put a loaded picture (not the placeholder) in the view. */
	private static boolean shownImage(Activity activity, int id) {
		return ((ImageView) activity.findViewById(id)).getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable;
	}

	private static UserInfoBase localRow() {
		DataBaseService db = DataBaseService.getInstance();
		// Opened and closed around the one lookup; the id comes from the cached base user, so
		// someone must be logged in.
		db.OpenDb();
		UserInfoBase row = db.findUserInfoBaseById(CacheDataUtil.getInstance().getCurBaseUser().getUserInfoBaseId());
		db.CloseDb();
		return row;
	}
}
