/*
 * Drives the doctor list, doctor search and booking screens end to end under Robolectric, using
 * the start, next, click, type, waitFor and texts helpers inherited from AppTestBase and the
 * server it holds. Each booking test walks the same chain. doctors() opens the list from the home
 * tile. book() taps a doctor row, picks a calendar day, chooses the second accompany level and
 * stops at the confirm dialog, which the test answers with dialogClick. Rows are addressed by
 * adapter position, so position 0 is the list header and data starts at 1. After each simulated
 * tap the main looper is idled, so posted work and handler replies run before the next assertion.
 */
package com.telromex.kbzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qfpay.sdk.activity.CashierActivity;
import com.telromex.kbzs.bean.SvUserDingdfOrder;
import com.telromex.kbzs.calendar.CalendarView;
import com.telromex.kbzs.calendar.Cell;
import com.telromex.kbzs.util.CacheDataUtil;
import com.telromex.kbzs.util.ContactUtil;
import com.telromex.kbzs.util.SharedPreferencesHelper;
import com.telromex.kbzs.widget.xlistview.XListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

/** Doctors and booking: browse and search doctors, book an appointment and pay. */
public class DoctorsTest extends AppTestBase {

	/**
	 * The account that the balance assertions read from the server; the booking tests expect logIn
	 * to sign in this account.
	 */
	private static final String PHONE = "13800138000";

	@Test
	public void browseDoctorsPageByPage() {
		DoctorsActivity doctors = doctors();
		XListView list = doctors.findViewById(R.id.doctors_list_view);
		// Position 1 is the first doctor, because the header takes position 0.
		assertEquals("王建国 | 主任医师 | 教授 | 协和医院 | 心内科 | 高血压 冠心病 | ", texts(row(list, 1)));
		// The second page holds only two doctors, so the list grows from 10 to 12 and the footer
		// hides because nothing more is left to load. A refresh drops the list back to the first
		// 10 and shows the footer again.
		loadMore(list);
		waitFor(() -> rows(list) == 12);
		assertEquals(View.GONE, footer(list).getVisibility());
		list.startRefresh();
		waitFor(() -> rows(list) == 10);
		assertEquals(View.VISIBLE, footer(list).getVisibility());
	}

	@Test
	public void searchDoctorsByHotWordAndClearTheHistory() {
		DoctorsActivity doctors = doctors();
		click(doctors, R.id.doctors_search_image);
		DoctorSearchActivity search = next(doctors, DoctorSearchActivity.class);
		ListView hot = search.findViewById(R.id.hot_list_view);
		// The hot-word list fills asynchronously with three rows of two words each. Tapping the
		// first word runs a search with it and stores that word as history.
		waitFor(() -> hot.getAdapter().getCount() == 3);
		View words = row(hot, 0);
		assertEquals("协和医院 | 心内科 | ", texts(words));
		words.findViewById(R.id.hot_content_text1).performClick();
		XListView results = search.findViewById(R.id.doctor_search_doctors_list_view);
		waitFor(() -> rows(results) == 4);
		assertEquals("协和医院", SharedPreferencesHelper.getString("historySearch", null));
		// Emptying the search box swaps the results for the history panel.
		type(search, R.id.doctor_search_edit, "");
		assertTrue(texts(search).contains("历史搜索"));
		click(search, R.id.history_clear_label);
		assertTrue(dialogTexts().contains("确定清空历史数据?"));
		// Confirming the dialog stores an empty history string and removes the panel.
		dialogClick(R.id.btn_pos);
		assertEquals("", SharedPreferencesHelper.getString("historySearch", null));
		assertFalse(texts(search).contains("历史搜索"));
	}

	@Test
	public void bookAndPayFromTheBalance() {
		logIn();
		// Fee 300 + 120 = 420 against a balance of 1000 leaves nothing to pay, so no cashier step
		// is needed and the balance drops to 580.
		DingdfTimeActivity time = book();
		assertTrue(texts(time).contains("杨静"));
		assertEquals("全程陪诊 | ￥420元 | 护士全程陪同就诊与检查 | ", texts(row(levels(time), 2)));
		String confirm = dialogTexts();
		assertTrue(confirm, confirm.contains("医生：杨静") && confirm.contains("费用：￥420.00")
				&& confirm.contains("余额：￥1000.00") && confirm.contains("还需支付：￥0.00"));
		dialogClick(R.id.d_btn_pos);
		waitFor(() -> dialogTexts().contains("提交成功"));
		assertEquals(580f, server.getBalance(PHONE), 0.001f);
	}

	@Test
	public void searchEndsOnAnEmptyPageAndSaysWhenNothingMatches() {
		DoctorSearchActivity search = start(DoctorSearchActivity.class);
		XListView results = search.findViewById(R.id.doctor_search_doctors_list_view);
		search(search, "主任医师");
		waitFor(() -> rows(results) == 10);
		// This keyword matches exactly ten doctors. Asking for a second page brings back an empty
		// page: the list stays at 10, a toast says there is no more, and the footer hides.
		loadMore(results);
		waitFor(() -> "没有更多的内容了-_-|".equals(toast()));
		assertEquals(10, rows(results));
		assertEquals(View.GONE, footer(results).getVisibility());
		// A keyword with no matches replaces the list with the empty-result message.
		search(search, "无此医生");
		waitFor(() -> texts(search).contains("没有查到符合条件的医生"));
	}

	@Test
	public void historyKeepsTheLastFourSearchesNewestFirst() {
		DoctorSearchActivity search = start(DoctorSearchActivity.class);
		// Six searches in which 协和 repeats. The repeat moves to the front instead of adding a
		// second entry, and only four entries are kept, so 儿科 falls off the end.
		for (String key : new String[] { "协和", "儿科", "骨科", "眼科", "协和", "皮肤科" }) {
			search(search, key);
		}
		assertEquals("皮肤科,协和,眼科,骨科", SharedPreferencesHelper.getString("historySearch", null));
		// A fresh screen reads the stored history and lays out two entries per row, so four
		// entries make two adapter rows.
		ListView history = start(DoctorSearchActivity.class).findViewById(R.id.history_list_view);
		assertEquals(2, history.getAdapter().getCount());
		assertEquals("皮肤科 | 协和 | ", texts(row(history, 0)));
	}

	@Test
	public void calendarOffersTomorrowThrough27DaysLater() {
		// Each case lays the calendar out as on the given day. Selectable days run from the next
		// day through 28 days after it, 28 in all, and the window also holds across a month end
		// and a year end.
		assertEquals("2025-01-31..2025-02-27 (28)", window(2025, Calendar.JANUARY, 30, false));
		assertEquals("2026-01-01..2026-01-28 (28)", window(2025, Calendar.DECEMBER, 31, false));
		assertEquals("2026-01-03..2026-01-30 (28)", window(2026, Calendar.JANUARY, 2, false));
	}

	@Test
	public void calendarKeepsTheDoctorsDaysAfterGoingToToday() {
		// Laid out as on the 1st of this month, so tomorrow and goToday's month are this month on any day.
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH);
		assertEquals(window(year, month, 1, false), window(year, month, 1, true));
	}

	@Test
	public void submitNeedsADayAndALogin() {
		DoctorsActivity doctors = doctors();
		// Row 6 is 杨静, and no login has happened in this test.
		tapRow(doctors.findViewById(R.id.doctors_list_view), 6);
		DingdfTimeActivity time = next(doctors, DingdfTimeActivity.class);
		waitFor(() -> rows(levels(time)) == 2);
		// Submitting before a day is chosen stops at a warning. Once a day is chosen, the missing
		// login is the next check, and confirming that warning opens LoginActivity.
		click(time, R.id.dingdf_submit_btn);
		assertTrue(dialogTexts().contains("请选择时间"));
		dialogClick(R.id.btn_pos);
		pickDay(time);
		click(time, R.id.dingdf_submit_btn);
		assertTrue(dialogTexts().contains("您尚未登录，请先登录"));
		dialogClick(R.id.btn_pos);
		next(time, LoginActivity.class);
	}

	@Test
	public void shortBalanceGoesToTheCashierAndOnlyAPaidOneMakesTheOrder() {
		logIn();
		// Two full-price bookings are paid from the balance: 1000 − 2 × 420 leaves 160.
		for (int i = 0; i < 2; i++) {
			book();
			dialogClick(R.id.d_btn_pos);
			waitFor(() -> dialogTexts().contains("提交成功"));
		}
		assertEquals(160f, server.getBalance(PHONE), 0.001f);
		// The order count before the unpaid attempt.
		int orders = orders().size();
		DingdfTimeActivity time = book();
		// 420 − 160 = 260 is still owed, so confirming hands the payment to the cashier.
		assertTrue(dialogTexts().contains("余额：￥160.00") && dialogTexts().contains("还需支付：￥260.00"));
		dialogClick(R.id.d_btn_pos);
		// This cashier answer is not a paid one. The dialog closes, no order is added and the
		// balance stays at 160.
		cashier(time);
		waitFor(() -> !time.dialog.isShowing());
		assertEquals(orders, orders().size());
		assertEquals(160f, server.getBalance(PHONE), 0.001f);

		DingdfTimeActivity other = book(5); // 陈明: 100 + 120, then 普通陪诊 100 + 50
		// 220 − 160 = 60 is owed for 全程陪诊. Cancelling and choosing 普通陪诊 at position 1 costs 150,
		// which the balance of 160 covers, so nothing more is owed.
		assertTrue(dialogTexts().contains("还需支付：￥60.00"));
		dialogClick(R.id.d_btn_neg);
		tapRow(levels(other), 1);
		click(other, R.id.dingdf_submit_btn);
		waitFor(() -> dialogTexts().contains("费用：￥150.00"));
		assertTrue(dialogTexts().contains("还需支付：￥0.00"));
		dialogClick(R.id.d_btn_neg);

		// Only a paid cashier answer creates the order. The count rises by one, the first entry's
		// payment mode is 3, and the balance is used up, going from 160 to 0.
		CashierActivity.setNextResultPaid(true);
		DingdfTimeActivity paid = book();
		dialogClick(R.id.d_btn_pos);
		cashier(paid);
		waitFor(() -> dialogTexts().contains("提交成功"));
		List<SvUserDingdfOrder> now = orders();
		assertEquals(orders + 1, now.size());
		assertEquals(3, now.get(0).getPaymentMode().intValue());
		assertEquals(0f, server.getBalance(PHONE), 0.001f);
	}

	// ---- helpers

	/** The doctor list reached from the home screen's 加号陪诊 tile, first page loaded. */
	private static DoctorsActivity doctors() {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.module_jhpz_layout);
		DoctorsActivity doctors = next(main, DoctorsActivity.class);
		// Waits for the first page of 10 doctors to load.
		waitFor(() -> rows(doctors.findViewById(R.id.doctors_list_view)) == 10);
		return doctors;
	}

	/** Books 杨静 (row 6, Monday and Thursday mornings) with 全程陪诊 (300 + 120) up to the confirm dialog. */
	private static DingdfTimeActivity book() {
		return book(6);
	}

	/** Books the doctor on this row with 全程陪诊 up to the confirm dialog. */
	private static DingdfTimeActivity book(int row) {
		DoctorsActivity doctors = doctors();
		tapRow(doctors.findViewById(R.id.doctors_list_view), row);
		DingdfTimeActivity time = next(doctors, DingdfTimeActivity.class);
		// The level list loads after the screen opens, so booking waits for its two rows. Position
		// 2 is then the second level, because 0 is the header.
		waitFor(() -> rows(levels(time)) == 2);
		pickDay(time);
		tapRow(levels(time), 2);
		click(time, R.id.dingdf_submit_btn);
		// Returns once the confirm dialog shows, so the caller answers it.
		waitFor(() -> dialogTexts().contains("确认订单"));
		return time;
	}

	/** Runs the cashier the screen started and hands its answer back. */
	private static void cashier(Activity from) {
		ShadowActivity shadow = shadowOf(from);
		// Waits for the payment screen's start intent and starts that activity with next. It then
		// feeds the cashier's result code and data back to the booking screen as an activity
		// result, and idles so the result handling runs.
		waitFor(() -> shadow.peekNextStartedActivity() != null);
		Intent intent = shadow.peekNextStartedActivity();
		CashierActivity cashier = next(from, CashierActivity.class);
		shadow.receiveResult(intent, shadowOf(cashier).getResultCode(), shadowOf(cashier).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	@SuppressWarnings("unchecked")
	private static List<SvUserDingdfOrder> orders() {
		List<Object> got = new ArrayList<>();
		// Asks ContactUtil for the logged-in user's orders and keeps the first message object the
		// handler receives. The cast expects that object to be the order list.
		ContactUtil.getInstance().getDingdfOrders(CacheDataUtil.getInstance().getCurLineUser().getId(),
				new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						got.add(msg.obj);
					}
				});
		waitFor(() -> !got.isEmpty());
		return (List<SvUserDingdfOrder>) got.get(0);
	}

	private static void search(DoctorSearchActivity search, String key) {
		// Types the keyword and fires the keyboard's search action on the box, the same path the
		// IME search key takes, then idles so the search starts.
		type(search, R.id.doctor_search_edit, key);
		((TextView) search.findViewById(R.id.doctor_search_edit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ShadowLooper.idleMainLooper();
	}

	/** The selectable days of a calendar built as on the given day, every weekday given a morning, then maybe sent to today. */
	private static String window(int year, int month, int day, boolean goToday) {
		CalendarView calendar = new CalendarView(RuntimeEnvironment.getApplication());
		// A fixed width of 700 pixels gives the cell grid a size without an activity. The grid is
		// then tapped over 700 × 700.
		calendar.setLayoutParams(new ViewGroup.LayoutParams(700, ViewGroup.LayoutParams.WRAP_CONTENT));
		Calendar today = Calendar.getInstance();
		today.set(year, month, day);
		calendar.initCalendarView(today);
		Map<String, Integer> sections = new HashMap<>();
		// Splitting on the empty string yields the seven weekday characters. Giving each one
		// section opens every weekday, so only the date window limits the days.
		for (String weekDay : "日一二三四五六".split("")) {
			sections.put(weekDay, 1);
		}
		calendar.setSectionMap(sections);
		if (goToday) {
			calendar.goToday();
		}
		TreeSet<String> days = new TreeSet<>();
		// Each cell reported to the listener is kept by its first ten characters, the day part.
		// The TreeSet drops repeat taps on one cell and sorts the days, so first and last bound
		// the window.
		calendar.setOnCellTouchListener((Cell cell) -> {
			cell.setbSelected(true);
			days.add(cell.getValueString().substring(0, 10));
		});
		tapAll(calendar, 700, () -> false);
		return days.first() + ".." + days.last() + " (" + days.size() + ")";
	}

	private static void pickDay(DingdfTimeActivity time) {
		CalendarView calendar = time.findViewById(R.id.dingdf_time_calendar);
		// Before layout the calendar width is 0 and tapAll taps nothing. The sweep is therefore
		// retried inside waitFor until a tap leaves a day selected.
		waitFor(() -> {
			tapAll(calendar, calendar.getWidth(), () -> calendar.getSelectString() != null);
			return calendar.getSelectString() != null;
		});
	}

	/** Taps a calendar of the given width all over, as a finger would, until done says so. */
	private static void tapAll(CalendarView calendar, int width, BooleanSupplier done) {
		// Taps every 6 pixels across a width × width square, each tap a bare ACTION_DOWN. Once
		// done reports true the inner loop stops tapping, though the outer loop still runs through
		// its rows.
		for (int y = 0; y < width; y += 6) {
			for (int x = 0; x < width && !done.getAsBoolean(); x += 6) {
				MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
				calendar.dispatchTouchEvent(event);
				event.recycle();
			}
		}
	}

	private static XListView levels(DingdfTimeActivity time) {
		return time.findViewById(R.id.d_accompany_level_list_view);
	}

	/** Data rows of a list that may carry a header and a footer. */
	private static int rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// HeaderViewListAdapter also counts the header and footer, while the wrapped adapter holds
		// only the data, so a page of 10 doctors reads 10.
		return adapter instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount() : adapter.getCount();
	}

	private static View row(ListView list, int position) {
		// Builds a fresh view for the adapter position instead of reading a laid-out child, so
		// rows that are off screen work too.
		return list.getAdapter().getView(position, null, list);
	}

	private static void tapRow(ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
		ShadowLooper.idleMainLooper();
	}

	private static View footer(XListView list) {
		// The XListView footer sits at the last adapter position.
		return row(list, list.getAdapter().getCount() - 1).findViewById(R.id.xlistview_footer_content);
	}

	private static void loadMore(XListView list) {
		// performClick returns true only when a click listener handled the click, so this also
		// checks that the footer responds.
		assertTrue(footer(list).performClick());
		ShadowLooper.idleMainLooper();
	}

	private static void dialogClick(int id) {
		// The same check, applied to a button in the most recent dialog.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(id).performClick());
		ShadowLooper.idleMainLooper();
	}
}
