/*
 * Shows four intro pages in a ViewPager, with a row of dots marking the current page. The pages
 * are inflated once and kept in views, and the adapter only attaches and detaches those same
 * objects. A tap on the image on the last page always closes the guide, first opening MainActivity
 * when intoGuideType is SPLASH_TO_GUIDE.
 */
package com.telromex.kbzs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.telromex.kbzs.constant.ConstValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：首次运行从启动页进入（intoGuideType 1），最后一页进入主界面；从关于页进入（2）时看完返回
 */
public class GuideActivity extends Activity {

	private List<View> views = new ArrayList<View>();

	private int intoGuideType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		// A missing extra counts as the splash entry, so the last page then leads to MainActivity.
		intoGuideType = getIntent().getIntExtra(ConstValue.INTO_GUIDE_TYPE, ConstValue.SPLASH_TO_GUIDE);

		int[] pages = { R.layout.what_new_one, R.layout.what_new_two, R.layout.what_new_three, R.layout.what_new_four };
		for (int page : pages) {
			views.add(View.inflate(this, page, null));
		}
		views.get(pages.length - 1).findViewById(R.id.guide_taste_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (intoGuideType == ConstValue.SPLASH_TO_GUIDE) {
					startActivity(new Intent(GuideActivity.this, MainActivity.class));
				}
				finish();
			}
		});

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key, so comparing by
				// identity matches a key to its view.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(views.get(position));
			}
		});
		// 当前页的圆点选中
		final ViewGroup dots = (ViewGroup) findViewById(R.id.ll);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < dots.getChildCount(); i++) {
					dots.getChildAt(i).setSelected(i == position);
				}
			}
		});
		// onPageSelected is not called for the starting page, so the first dot is set here.
		dots.getChildAt(0).setSelected(true);
	}
}
