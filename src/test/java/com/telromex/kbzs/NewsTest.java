/*
 * Exercises the health education screens through AppTestBase's helpers: logging in, waiting on the
 * news and campaigns lists, opening an item's page and checking what is handed to OnekeyShare.
 * List positions count the XListView header, so waitForRows subtracts the header and footer rows,
 * and clickRow positions for data start at 1. Item pages are checked by the URL their WebView last
 * loaded. fetch then reads that URL from the server's port over plain HTTP, to confirm the page
 * serves the item.
 */
package com.telromex.kbzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * Health education (MainActivity's 健康教育 tile): news and campaigns lists, reading and sharing an item.
 */
public class NewsTest extends AppTestBase {

	@Test
	public void educationTileAsksForLoginThenOpensTheNews() {
		MainActivity main = start(MainActivity.class);
		// Without a login the tile only shows a dialog. Confirming it opens LoginActivity, and
		// after logging in there the same tile opens EducationActivity.
		click(main, R.id.module_education_layout);
		assertTrue(dialogTexts().contains("您尚未登录"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		logIn(next(main, LoginActivity.class));
		click(main, R.id.module_education_layout);
		EducationActivity education = next(main, EducationActivity.class);
		ListView news = waitForRows(education, R.id.news_list_view, 10);
		assertTrue(texts(education).startsWith("健康教育 | 资讯 | 活动 | "));
		assertTrue(texts(news).contains("春季过敏高发，如何预防"));
		click(education, R.id.title_back_image);
		// The back image finishes the screen.
		assertTrue(education.isFinishing());
	}

	@Test
	public void newsRowsShowDateTitleReadsAndText() {
		ListView news = waitForRows(education(), R.id.news_list_view, 10);
		assertTrue(texts(news).contains("春季过敏高发，如何预防 | 2025-03-01 | 120 | 人阅读 | 春季花粉增多，过敏人群外出应佩戴口罩。"));
	}

	@Test
	public void loadMoreAddsTheLastPageAndPullingDownStartsAgain() {
		EducationActivity education = education();
		ListView news = waitForRows(education, R.id.news_list_view, 10);
		// The footer is found as a child view of the list. The second page adds two rows, going
		// from 10 to 12, and hides the footer; a pull-down refresh reloads the first 10 and shows
		// it again.
		View footer = news.findViewById(R.id.xlistview_footer_content);
		footer.performClick();
		waitForRows(education, R.id.news_list_view, 12);
		assertEquals(View.GONE, footer.getVisibility());
		pullDown(news);
		waitForRows(education, R.id.news_list_view, 10);
		assertEquals(View.VISIBLE, footer.getVisibility());
	}

	@Test
	public void newsItemOpensItsPage() throws Exception {
		EducationActivity education = education();
		// Position 2 is the second news item, and its page URL ends in that item's id, 2.
		clickRow(waitForRows(education, R.id.news_list_view, 10), 2);
		NewActivity item = next(education, NewActivity.class);
		String url = shadowOf((WebView) item.findViewById(R.id.new_webView)).getLastLoadedUrl();
		assertEquals(host() + "/home/news/2", url);
		assertTrue(fetch(url).contains("高血压患者的饮食建议"));
	}

	@Test
	public void newsShareHandsOverTitleLinkAndImage() {
		EducationActivity education = education();
		clickRow(waitForRows(education, R.id.news_list_view, 10), 1);
		NewActivity item = next(education, NewActivity.class);
		click(item, R.id.title_op_image);
		// Title, link and image all come from the item. The generic text joins the title and the
		// link; QQ keeps that text, while Wechat receives the item's summary line instead.
		OnekeyShare share = OnekeyShare.getLastShown();
		String url = host() + "/home/news/1";
		assertEquals("春季过敏高发，如何预防", share.getTitle());
		assertEquals(url, share.getTitleUrl());
		assertEquals("春季过敏高发，如何预防.详情见:" + url, share.getText());
		assertEquals(host() + "/static/news/1.png", share.getImageUrl());
		assertEquals("春季过敏高发，如何预防.详情见:" + url, share.share("QQ").getText());
		assertEquals("春季花粉增多，过敏人群外出应佩戴口罩。", share.share("Wechat").getText());
	}

	@Test
	public void campaignsTabListsPricesAndOpensACampaign() throws Exception {
		EducationActivity education = education();
		ArrayList<View> tabs = new ArrayList<>();
		// The tab is found by its visible text because no id is used for it.
		education.getWindow().getDecorView().findViewsWithText(tabs, "活动", View.FIND_VIEWS_WITH_TEXT);
		tabs.get(0).performClick();
		// Advances the main looper by one second so the pager's switch animation completes.
		// computeScroll then applies the last scroll step, after which the indicator bar, child 1,
		// must sit exactly under the selected tab with the same width.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		education.findViewById(R.id.education_main_viewPager).computeScroll(); // as the next drawn frame would
		assertTrue(tabs.get(0).isSelected());
		View bar = ((ViewGroup) education.findViewById(R.id.education_main_indicator)).getChildAt(1);
		assertTrue(tabs.get(0).getWidth() > 0);
		assertEquals(tabs.get(0).getWidth(), bar.getWidth());
		assertEquals(tabs.get(0).getX(), bar.getX(), 0f);
		ListView campaigns = waitForRows(education, R.id.campagins_list_view, 10);
		assertTrue(texts(campaigns).contains("儿童视力检查 | 2025-03-07 | ￥20元"));
		// Position 3 opens campaign 3, whose URL and share text are checked below.
		clickRow(campaigns, 3);
		CampaignActivity campaign = next(education, CampaignActivity.class);
		String url = shadowOf((WebView) campaign.findViewById(R.id.campaign_webview)).getLastLoadedUrl();
		assertEquals(host() + "/home/campaign/3", url);
		assertTrue(fetch(url).contains("儿童视力检查"));
		click(campaign, R.id.title_op_image);
		assertEquals("儿童视力检查.详情见:" + url, OnekeyShare.getLastShown().getText());
		assertEquals("为学龄儿童检查视力。", OnekeyShare.getLastShown().share("Wechat").getText());
	}

	@Test
	public void failedAnswerAfterLeavingTheNewsIsDropped() {
		logIn();
		// Leaving the news screen before the answer returns is handled by the base helper for this
		// activity class.
		answerAfterLeaving(EducationActivity.class);
	}

	private EducationActivity education() {
		// The education screen expects a logged-in user, as the first test shows.
		logIn();
		return start(EducationActivity.class);
	}

	/** The list once it holds this many rows (between its header and footer). */
	private static ListView waitForRows(Activity activity, int id, int rows) {
		ListView list = activity.findViewById(id);
		// getCount includes the header and footer rows, hence the 2.
		waitFor(() -> list.getCount() - 2 == rows);
		return list;
	}

	private static void clickRow(ListView list, int position) {
		// No view is passed, so the list's click listener receives only the position and the
		// adapter's id for it.
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		ShadowLooper.idleMainLooper();
	}

	/** Drags the list down from its top, as a pull to refresh. */
	private static void pullDown(ListView list) {
		// Down at y 50, a move to y 400 and an up there: 350 pixels of downward drag from the top,
		// which the list treats as a pull to refresh. All three events share one down time, so
		// they form one gesture.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
		ShadowLooper.idleMainLooper();
	}

	private String host() {
		// The server listens on the loopback address at the port it reports.
		return "http://127.0.0.1:" + server.getPort();
	}

	private static String fetch(String url) throws Exception {
		// Reads the whole response body and decodes it as UTF-8, so Chinese text compares
		// correctly.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
