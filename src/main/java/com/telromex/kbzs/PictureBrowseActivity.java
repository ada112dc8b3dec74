/*
 * Pages through the user uploads list taken from the cache singleton, showing one
 * ImageDetailFragment per upload's local URL with an "n of total" indicator. pagerPosition is the
 * shared cursor: it starts from the intent index or the saved state, follows onPageSelected, and
 * picks which item the delete icon removes from the list. The adapter's count and items read that
 * list on each call, so a removal shows once the pager is refreshed. Leaving by back, by the title
 * icon or by deleting the last image finishes with RESULT_OK and an intent that carries no extras.
 */
package com.telromex.kbzs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telromex.kbzs.bean.UserUpload;
import com.telromex.kbzs.util.CacheDataUtil;

import java.util.List;

public class PictureBrowseActivity extends FragmentActivity {

	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	private static final String STATE_POSITION = "STATE_POSITION";

	private ImagePagerAdapter mPageAdapter;

	/**
	 * Index of the page shown and of the item that delete removes; it must stay within 0 to size-1
	 * while the list is not empty.
	 */
	private int pagerPosition;
	private TextView indicator;
	private ViewPager mViewPager;
	private ImageView mDeleteImage;
	private List<UserUpload> userUploadList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_browse);

		// Falls back to 0 when the caller passes no index.
		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		userUploadList = CacheDataUtil.getInstance().getGridUserUploadUtil().getUserUploads();

		initTitle();
		initContrls(savedInstanceState);		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in initContrls, where it overrides the intent index after a rotation or a
		// process restore.
		outState.putInt(STATE_POSITION, mViewPager.getCurrentItem());
	}

	@Override
	public void onBackPressed() {
		// Back hands the deletions back as the title's back icon does.
		findViewById(R.id.title_back_image).performClick();
	}

	private void initTitle() {
		ImageView mBackImage = (ImageView) findViewById(R.id.title_back_image);
		ImageView mOpImage = (ImageView) findViewById(R.id.title_op_image);
		TextView mTitleView = (TextView) findViewById(R.id.title_text_view);
		mOpImage.setVisibility(View.GONE);
		mTitleView.setText("图片浏览");
		mBackImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PictureBrowseActivity.this, CaseEditActivity.class);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	private void initContrls(Bundle savedInstanceState){
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mPageAdapter = new ImagePagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mPageAdapter);

		indicator = (TextView) findViewById(R.id.indicator);		
		mDeleteImage = (ImageView)findViewById(R.id.id_delete_image);

		// Always shows 1 first. If pagerPosition is not 0, the later setCurrentItem fires
		// onPageSelected, which rewrites the indicator.
		CharSequence text = getString(R.string.viewpager_indicator, 1, mViewPager.getAdapter().getCount());
		indicator.setText(text);
		mDeleteImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				System.out.print("before:" + pagerPosition + "\n");
				// Removes by index from the list the adapter reads, so the count drops by one at
				// once.
				userUploadList.remove(pagerPosition);
				mPageAdapter.notifyDataSetChanged();
				int nCount = userUploadList.size();
				if(nCount==0) {
					
					Intent intent = new Intent();
					intent.setClass(PictureBrowseActivity.this, CaseEditActivity.class);
					setResult(RESULT_OK, intent);
					finish();
				}else{
					// The last page was deleted, so the pager steps back one; e.g. with three
					// images at index 2, nCount becomes 2 and the pager moves to index 1.
					if (pagerPosition==nCount){
						pagerPosition --;
						mViewPager.setCurrentItem(pagerPosition);
					}else {
						// A fresh adapter rebuilds every fragment, because
						// FragmentStatePagerAdapter keeps existing pages after
						// notifyDataSetChanged by default. The same index now shows the image that
						// followed the deleted one, and the indicator is set directly; e.g.
						// deleting index 1 of four keeps index 1 and passes 2 and 3 to the string.
						mPageAdapter = new ImagePagerAdapter(getSupportFragmentManager());
						mViewPager.setAdapter(mPageAdapter);
						mViewPager.setCurrentItem(pagerPosition);
						indicator.setText(getString(R.string.viewpager_indicator, pagerPosition + 1, nCount));
					}		
					System.out.print("after:" + pagerPosition + "\n");
				}				
			}
		});

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
				Log.d("ceshi", "ceshi");
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				Log.d("ceshi", "ceshi");
			}

			@Override
			public void onPageSelected(int arg0) {
				CharSequence text = getString(R.string.viewpager_indicator, arg0 + 1, mViewPager.getAdapter()
						.getCount());
				indicator.setText(text);
				pagerPosition = arg0;
			}
		});

		// A saved position wins over the intent index and is applied by the setCurrentItem below.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		mViewPager.setCurrentItem(pagerPosition);
	
		
	}

	/**
	 * Builds pages on demand from userUploadList; getCount treats a null list as empty.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return userUploadList == null ? 0 : userUploadList.size();
		}

		@Override
		public Fragment getItem(int position) {
			UserUpload userUpload = userUploadList.get(position);
			return ImageDetailFragment.newInstance(userUpload.getLocalUrl());
		}

	}

}
