/*
 * Shows two pages, news and campaigns, in a ViewPager under a row of tappable tab labels with a
 * sliding bar below them. initIndicator runs first because selectTab and the page listener read
 * the labels and the bar it creates. Tapping a label moves the pager. Paging, by swipe or by tap,
 * moves the bar with the scroll offset and marks the current label through selectTab.
 */
package com.telromex.kbzs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telromex.kbzs.indicator.indicator.slidebar.LayoutBar;

/**
 * 健康教育：资讯和活动两个标签页，选中标签下有滑动条
 */
public class EducationActivity extends FragmentActivity {

	private static final String[] TAB_NAMES = { "资讯", "活动" };

	private ViewPager mViewPager;
	/**
	 * One label per entry of TAB_NAMES, in the same order as the fragments, so index i is both tab
	 * i and page i.
	 */
	private TextView[] mTabs = new TextView[TAB_NAMES.length];
	private LayoutBar mScrollBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_education);
		((TextView) findViewById(R.id.title_text_view)).setText("健康教育");
		findViewById(R.id.title_back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mViewPager = (ViewPager) findViewById(R.id.education_main_viewPager);
		initIndicator();

		final Fragment[] fragments = { new NewsFragment(), new CampaignsFragment() };
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}

			@Override
			public int getCount() {
				return fragments.length;
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				mScrollBar.onPageScrolled(position, offset, offsetPixels);
				// All tabs share one width, so the bar's left edge is the page offset times the
				// tab width; with tabs 360 px wide, position 0 and offset 0.5 put it at 180 px.
				mScrollBar.getSlideView().setTranslationX((position + offset) * mTabs[0].getWidth());
			}

			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// ViewPager reports no selection for the page it starts on, so the first label is marked
		// here.
		selectTab(0);
	}

	// 标签行和其下的滑动条
	private void initIndicator() {
		LinearLayout indicator = (LinearLayout) findViewById(R.id.education_main_indicator);
		LinearLayout tabRow = new LinearLayout(this);
		for (int i = 0; i < TAB_NAMES.length; i++) {
			final int position = i;
			mTabs[i] = (TextView) getLayoutInflater().inflate(R.layout.education_tab_top, tabRow, false);
			mTabs[i].setText(TAB_NAMES[i]);
			mTabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 splits the row evenly between the labels, which the bar
			// position above relies on.
			tabRow.addView(mTabs[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		indicator.addView(tabRow);

		mScrollBar = new LayoutBar(this, R.layout.dot_selector);
		final View bar = mScrollBar.getSlideView();
		// Starts at width 0; the real width is known only once the tab row has been laid out.
		indicator.addView(bar, new LinearLayout.LayoutParams(0, mScrollBar.getHeight(6)));
		// Runs on every layout of the row, so the bar width follows the tab width after a resize.
		tabRow.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
				// A layout request made during this layout pass is dropped, so it is posted.
				bar.post(new Runnable() {
					@Override
					public void run() {
						bar.getLayoutParams().width = mScrollBar.getWidth(mTabs[0].getWidth());
						bar.requestLayout();
					}
				});
			}
		});
	}

	private void selectTab(int position) {
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setSelected(i == position);
		}
	}
}
