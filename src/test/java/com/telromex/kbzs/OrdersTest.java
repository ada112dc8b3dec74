/*
 * Checks the order screens against a seeded set of orders. openOrders logs in, lets MainActivity
 * store the unread counts in SharedPreferences, then opens OrderTabsActivity. rows switches tabs
 * by clicking a label and waits for the list, row scrolls a position into view and reads the
 * laid-out child, and openFromList clicks a row and starts the requested detail activity. A badge
 * is any visible BadgeView inside a row. Unread counts are the KBZX and YYJH numbers in
 * SharedPreferences, which opening an unread detail replaces. Push tests send the push library's
 * message broadcast and read back the posted Notification.
 */
package com.telromex.kbzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.telromex.kbzs.bean.MobileDoctorInfo;
import com.telromex.kbzs.constant.ConstValue;
import com.telromex.kbzs.util.SharedPreferencesHelper;
import com.telromex.kbzs.widget.HorizontalListView;
import com.telromex.kbzs.widget.xlistview.XListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.jpush.android.api.JPushInterface;

/**
 * Orders: consult (seek) and appointment (dingdf) lists and details, unread badges, push notices.
 * Seed: seek #1 answered unread, #2 waiting; dingdf #1 confirmed with QR, #2 status 1, #3 failed, #4 finished.
 */
public class OrdersTest extends AppTestBase {

	@Test
	public void consultOrdersShowBadgeOnAnsweredUnreadAndRefresh() {
		OrderTabsActivity tabs = openOrders();
		XListView list = rows(tabs, R.id.seek_order_list_view, 2);
		// newest first: #2 waiting and read, #1 answered and unread
		assertTrue(texts(row(list, 1)).contains("待回答"));
		assertFalse(badged(row(list, 1)));
		assertTrue(texts(row(list, 2)).contains("已完成 | 提交时间:  | 2025-04-01 09:31 | 病情描述:  | 反复头痛两周，夜间加重"));
		assertTrue(badged(row(list, 2)));
		// After a refresh reloads the two rows, #1 is still unread and keeps its badge.
		list.startRefresh();
		rows(tabs, R.id.seek_order_list_view, 2);
		assertTrue(badged(row(list, 2)));
	}

	@Test
	public void consultDetailShowsReplyAndMarksRead() {
		KbzxOrderDetailActivity detail = openFromList(openOrders(), R.id.seek_order_list_view, 2, KbzxOrderDetailActivity.class);
		String shown = texts(detail);
		assertTrue(shown, shown.contains("描述:反复头痛两周，夜间加重"));
		assertTrue(shown, shown.contains("考虑紧张型头痛，建议神经内科就诊。 | 推荐医生 | 赵强 | 协和医院 | 预约加号 | 王建国 | 协和医院 | 预约加号 | "
				+ "专家建议: 注意休息，避免熬夜。 | 回复时间:  | 2025-04-02 15:00"));
		// The reply's images load asynchronously; the adapter appears later and holds 2 images.
		waitFor(() -> ((HorizontalListView) detail.findViewById(R.id.kbzx_order_image_list)).getAdapter() != null);
		assertEquals(2, ((HorizontalListView) detail.findViewById(R.id.kbzx_order_image_list)).getAdapter().getCount());
	}

	@Test
	public void bookRecommendedDoctorOpensTimes() {
		KbzxOrderDetailActivity detail = openFromList(openOrders(), R.id.seek_order_list_view, 2, KbzxOrderDetailActivity.class);
		ListView doctors = (ListView) detail.findViewById(R.id.kbzx_order_doctor_list);
		// Idling lets the doctor list lay out its children before child 0 is read.
		ShadowLooper.idleMainLooper();
		// The first recommended doctor's button opens the booking times for that doctor, passed
		// along as the mobileDoctorInfo extra.
		assertTrue(doctors.getChildAt(0).findViewById(R.id.kbzx_order_yyjh_btn).performClick());
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		DingdfTimeActivity times = next(detail, DingdfTimeActivity.class);
		assertEquals("赵强", ((MobileDoctorInfo) times.getIntent().getSerializableExtra("mobileDoctorInfo")).getRealName());
	}

	@Test
	public void appointmentOrdersShowBadgesOnUnreadPastBooking() {
		XListView list = rows(openOrders(), R.id.dingdf_order_list_view, 4);
		// newest first: #4 finished read, #3 failed unread, #2 booking read, #1 confirmed unread
		assertTrue(texts(row(list, 2)).contains("预约失败 | 张伟 | 人民医院 | 期望时间:  | 2025-04-16:下午"));
		assertFalse(badged(row(list, 1)));
		// Only the unread orders, #3 at position 2 and #1 at position 4, carry badges.
		assertTrue(badged(row(list, 2)));
		assertFalse(badged(row(list, 3)));
		assertTrue(badged(row(list, 4)));
	}

	@Test
	public void confirmedAppointmentShowsNumberTimeAndQrCode() {
		DingdfOrderDetailActivity detail = openFromList(openOrders(), R.id.dingdf_order_list_view, 4, DingdfOrderDetailActivity.class);
		String shown = texts(detail);
		assertTrue(shown, shown.contains("待就诊 | 医生 | 王建国 | 医院 | 协和医院 | 期望时间 | 2025-04-14:上午"));
		assertTrue(shown, shown.contains("订单号 | YYJH00000001 | 医生 | 王建国 | 医院 | 协和医院 | 就诊时间 | 2025-04-14 上午 9:00 | 就诊时,请出示此订单信息进行加号！"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.dingdf_order_detail_qrcode_image).getVisibility());
		// Opening unread #1 makes the stored appointment count 1, down from the 2 shown on the
		// tabs.
		waitFor(() -> SharedPreferencesHelper.getInt(ConstValue.YYJH_ORDER_NUMBER, -1) == 1);
	}

	@Test
	public void readOrdersLoseTheirBadgesAndTheServerCountIsStored() {
		OrderTabsActivity tabs = openOrders();
		// The parent of the switch layout holds both tab labels and their unread counts, 1 consult
		// and 2 appointments.
		View switchBar = (View) tabs.findViewById(R.id.order_switch_layout).getParent();
		assertEquals("看病咨询 | 预约加号 | 1 | 2 | ", texts(switchBar));
		// The stored count is set to 5, so the later 0 shows that reading #1 replaces the value
		// with the server's count instead of decrementing it (5 − 1 would give 4).
		SharedPreferencesHelper.setInt(ConstValue.KBZX_ORDER_NUMBER, 5);
		openFromList(tabs, R.id.seek_order_list_view, 2, KbzxOrderDetailActivity.class);
		waitFor(() -> SharedPreferencesHelper.getInt(ConstValue.KBZX_ORDER_NUMBER, -1) == 0);
		// onResume is called directly to redraw the counts; only the appointment count of 2
		// remains.
		tabs.onResume();
		assertEquals("看病咨询 | 预约加号 | 2 | ", texts(switchBar));
		XListView list = (XListView) tabs.findViewById(R.id.seek_order_list_view);
		assertFalse(badged(row(list, 2)));
		list.startRefresh();
		rows(tabs, R.id.seek_order_list_view, 2);
		assertFalse(badged(row(list, 2)));
	}

	@Test
	public void pushNoticeOpensTheOrderDetail() {
		Notification consult = push(ConstValue.KBZX_MODLE, "1");
		// The notice asks for the default sound and vibration. Its content intent carries the
		// order id as "data", and starting the detail with that intent loads the reply.
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, consult.defaults);
		Intent open = shadowOf(consult.contentIntent).getSavedIntent();
		assertEquals("1", open.getStringExtra("data"));
		KbzxOrderDetailActivity kbzx = start(KbzxOrderDetailActivity.class, open);
		waitFor(() -> texts(kbzx).contains("考虑紧张型头痛"));

		// A push for appointment order 3 opens the failed order and shows its reason.
		open = shadowOf(push(ConstValue.YYJH_MODLE, "3").contentIntent).getSavedIntent();
		DingdfOrderDetailActivity dingdf = start(DingdfOrderDetailActivity.class, open);
		waitFor(() -> texts(dingdf).contains("失败原因:专家当日停诊，费用已退回余额。"));
	}

	@Test
	public void openingTheOrderFromTheListCancelsItsNotice() {
		// Both notices are posted first; opening each order from its list must cancel the notice
		// keyed by module + id.
		push(ConstValue.KBZX_MODLE, "1");
		push(ConstValue.YYJH_MODLE, "1");
		OrderTabsActivity tabs = openOrders();
		openFromList(tabs, R.id.seek_order_list_view, 2, KbzxOrderDetailActivity.class);
		openFromList(tabs, R.id.dingdf_order_list_view, 4, DingdfOrderDetailActivity.class);
		assertNull(notice(KbzxOrderDetailActivity.getNofiticationID(ConstValue.KBZX_MODLE + "1")));
		assertNull(notice(DingdfOrderDetailActivity.getNofiticationID(ConstValue.YYJH_MODLE + "1")));
	}

	@Test
	public void tappingAReadOrderKeepsTheUnreadCounts() {
		OrderTabsActivity tabs = openOrders();
		XListView seeks = rows(tabs, R.id.seek_order_list_view, 2);
		// Position 1 is the newest order in each list, and it is already read. Tapping it leaves
		// the stored unread counts at 1 and 2.
		seeks.performItemClick(row(seeks, 1), 1, 0);
		XListView dingdfs = rows(tabs, R.id.dingdf_order_list_view, 4);
		dingdfs.performItemClick(row(dingdfs, 1), 1, 0);
		assertEquals(1, SharedPreferencesHelper.getInt(ConstValue.KBZX_ORDER_NUMBER, -1));
		assertEquals(2, SharedPreferencesHelper.getInt(ConstValue.YYJH_ORDER_NUMBER, -1));
	}

	@Test
	public void failedAnswerAfterLeavingTheOrdersIsDropped() {
		logIn();
		answerAfterLeaving(OrderTabsActivity.class);
	}

	// rules

	@Test
	public void detailFollowsAppointmentStatus() {
		OrderTabsActivity tabs = openOrders();
		// Positions 3, 2 and 1 are appointment orders #2, #3 and #4, and consult position 1 is #2,
		// so each detail status is covered once.
		String booking = texts(openFromList(tabs, R.id.dingdf_order_list_view, 3, DingdfOrderDetailActivity.class));
		assertTrue(booking, booking.contains("预约中,请稍候..."));
		String failed = texts(openFromList(tabs, R.id.dingdf_order_list_view, 2, DingdfOrderDetailActivity.class));
		assertTrue(failed, failed.contains("对不起，预约失败 | 失败原因:专家当日停诊，费用已退回余额。"));
		DingdfOrderDetailActivity finished = openFromList(tabs, R.id.dingdf_order_list_view, 1, DingdfOrderDetailActivity.class);
		assertTrue(texts(finished).contains("YYJH00000004 | 医生 | 刘芳 | 医院 | 儿童医院 | 就诊时间 | 2025-03-25 上午 10:00 | 就诊完成,此订单已使用!"));
		assertEquals(View.GONE, finished.findViewById(R.id.dingdf_order_detail_qrcode_image).getVisibility());
		String waiting = texts(openFromList(tabs, R.id.seek_order_list_view, 1, KbzxOrderDetailActivity.class));
		assertTrue(waiting, waiting.contains("暂未回复，请稍候..."));
	}

	/** Logs the demo user in, then opens MainActivity (which loads the unread counts) and its orders tile. */
	private OrderTabsActivity openOrders() {
		logIn();
		MainActivity main = start(MainActivity.class);
		// −1 is the default for a count not yet stored. Waiting for a stored value keeps later
		// count assertions from running before MainActivity has loaded.
		waitFor(() -> SharedPreferencesHelper.getInt(ConstValue.YYJH_ORDER_NUMBER, -1) >= 0);
		click(main, R.id.module_order_layout);
		return next(main, OrderTabsActivity.class);
	}

	/** Waits until the list shows n orders (plus its header and footer rows). */
	private static XListView rows(Activity activity, int listId, int n) {
		// Clicking the tab label first brings that list up. The n + 2 accounts for its header and
		// footer rows.
		click(activity, listId == R.id.seek_order_list_view ? R.id.order_kbzs_laybel : R.id.order_dingdf_laybel);
		XListView list = (XListView) activity.findViewById(listId);
		waitFor(() -> list.getAdapter().getCount() == n + 2);
		return list;
	}

	/** The row at the list position, scrolled into view. */
	private static View row(ListView list, int position) {
		// setSelection scrolls the position into view. getChildAt takes an index among the visible
		// children, so the first visible position is subtracted.
		list.setSelection(position);
		ShadowLooper.idleMainLooper();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Clicks the order at the list position and starts the detail it opens. */
	private static <T extends Activity> T openFromList(Activity tabs, int listId, int position, Class<T> detail) {
		// Waits for the full list, 2 consult or 4 appointment orders, then clicks with id position
		// − 1, the data index below the header. The assert requires that a click listener ran.
		XListView list = rows(tabs, listId, listId == R.id.seek_order_list_view ? 2 : 4);
		assertTrue(list.performItemClick(row(list, position), position, position - 1));
		T activity = next(tabs, detail);
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private static boolean badged(View view) {
		// Searches the row's view tree depth first and returns true at the first visible
		// BadgeView.
		if (view instanceof BadgeView) {
			return view.getVisibility() == View.VISIBLE;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (badged(((ViewGroup) view).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/** Sends the push service's message broadcast and returns the notice it posted. */
	private static Notification push(String module, String id) {
		Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		intent.putExtra(JPushInterface.EXTRA_MESSAGE, "订单有新进展");
		// The extra is a JSON object carrying the module name and order id under ConstValue's
		// keys. The notice id is later derived from module + id.
		intent.putExtra(JPushInterface.EXTRA_EXTRA, "{\"" + ConstValue.KEY_MODULE_NAME + "\":\"" + module + "\",\"" + ConstValue.KEY_DATA + "\":\"" + id + "\"}");
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		ShadowLooper.idleMainLooper();
		Notification notice = notice(KbzxOrderDetailActivity.getNofiticationID(module + id));
		assertTrue("no notice", notice != null);
		return notice;
	}

	private static Notification notice(int id) {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The shadow returns null when no notice with that id is posted, which is what the cancel
		// test relies on.
		return shadowOf(manager).getNotification(id);
	}
}
