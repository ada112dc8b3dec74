package com.telromex.kbzs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.telromex.kbzs.constant.ConstValue;
import com.telromex.kbzs.util.CacheDataUtil;
import com.telromex.kbzs.util.SharedPreferencesHelper;

import java.util.ArrayList;

/**  
 * 订单列表
 */
public class OrderTabsActivity extends FragmentActivity {

	//调用虚拟键盘的类
	protected InputMethodManager inPutManager;
	//ViewPager容器
	private ViewPager mViewPager;
	//Fragment ArrayList集合管理器
	private ArrayList<Fragment> fragmentList;
	//导航栏布局
	private LinearLayout mOrderSwitchLayout;
	//第一个订单标签及角标
	private TextView mOrderKbzsView;
	private BadgeView mOrderKbzsBadge;
	//第二个订单标签及角标
	private TextView mOrderDingdfView;
	private BadgeView mOrderDingdfBadge;
	//当前页索引
	private int currIndex;
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_tabs);
		inPutManager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
		initTitle();
		InitViewPager();
	}
	
	/**
	 * 初始化TITLE
	 */
	private void initTitle()
	{
		ImageView mBackImage = (ImageView) findViewById(R.id.order_back_image);
		ImageView mOpImage = (ImageView) findViewById(R.id.order_op_image);
		mOrderSwitchLayout = (LinearLayout)findViewById(R.id.order_switch_layout);
		mOrderKbzsView = (TextView) findViewById(R.id.order_kbzs_laybel);
		mOrderDingdfView = (TextView) findViewById(R.id.order_dingdf_laybel);
		
		mOrderKbzsBadge = new BadgeView(this, mOrderSwitchLayout);
		mOrderKbzsBadge.setBadgePosition(BadgeView.POSITION_TOP_LEFT);
		mOrderDingdfBadge = new BadgeView(this, mOrderSwitchLayout);
		mOrderDingdfBadge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		
		mOrderKbzsView.setOnClickListener(new MyOnClickListener(0));
		mOrderDingdfView.setOnClickListener(new MyOnClickListener(1));
		mOpImage.setVisibility(View.GONE);
		
		mBackImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	OrderTabsActivity.this.finish();
            }
        });
		
		SetOrderBadge();
	}
	
	@Override
	protected void onResume() {
		SetOrderBadge();
		
		super.onResume();
	}

	/**
	 * 初始化ViewPager
	 */
	public void InitViewPager()
	{
		mViewPager = (ViewPager) findViewById(R.id.order_viewpager);
		
		fragmentList = new ArrayList<Fragment>();
		Fragment kbzsOrdersFragment = new KbzxOrdersFragment();
		Fragment dingdfOrdersFragment = new DingdfOrdersFragment();
		
		fragmentList.add(kbzsOrdersFragment);
		fragmentList.add(dingdfOrdersFragment);
		
		mViewPager.setAdapter(new ContentPagerAdapter(getSupportFragmentManager()));
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		currIndex = 0;
	}
	
	/**
	 * PagerAdapter 的适配器
	 * 
	 */
	private class ContentPagerAdapter extends FragmentPagerAdapter
	{
		public ContentPagerAdapter(FragmentManager fm) 
		{
			super(fm);
		}

		@Override
		public int getCount() 
		{
			return fragmentList.size();
		}

		@Override
		public Fragment getItem(int position) 
		{
			return fragmentList.get(position);
		}
	}
	
	/**
	 * 头标点击监听
	 * 
	 */
	public class MyOnClickListener implements View.OnClickListener 
	{
		private int index = 0;
		public MyOnClickListener(int position) 
		{
			index = position;
		}

		public void onClick(View v)
		{
			mViewPager.setCurrentItem(index);
		}
	}

	public class MyOnPageChangeListener implements
			ViewPager.OnPageChangeListener 
	{

		public void onPageScrollStateChanged(int arg0)
		{
		}

		public void onPageScrolled(int arg0, float arg1, int arg2)  
		{
		}

		public void onPageSelected(int position) 
		{
			switch (position)
			{
				case 0:
					if (currIndex == 1) 
					{
						mOrderSwitchLayout.setBackgroundResource(R.drawable.kbzs_add_icon);
						mOrderKbzsView.setTextColor(getResources().getColor(R.color.customblue));
						mOrderDingdfView.setTextColor(getResources().getColor(R.color.customwhite));
					}
				break;
				case 1:
					if (currIndex == 0) 
					{
						mOrderSwitchLayout.setBackgroundResource(R.drawable.kbzs_order_icon);
						mOrderKbzsView.setTextColor(getResources().getColor(R.color.customwhite));
						mOrderDingdfView.setTextColor(getResources().getColor(R.color.customblue));
					}
				break;
			}
			currIndex = position;
		}
	}
	
	//点击屏幕空白处，关闭虚拟键盘
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN) 
		{
			if(null != inPutManager && null != this.getCurrentFocus() && null != this.getCurrentFocus().getWindowToken())
			{
				inPutManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);//隐藏键盘   
			}
		}
		return super.onTouchEvent(event);
	}
	
	private void SetOrderBadge()
	{
		//当前有登录用户时才显示未读角标
		if (CacheDataUtil.getInstance().getCurLineUser() != null) 
		{
			int nKbzxOrderNumber = SharedPreferencesHelper.getInt(ConstValue.KBZX_ORDER_NUMBER, 0);
			int nYyjhOrderNumber = SharedPreferencesHelper.getInt(ConstValue.YYJH_ORDER_NUMBER, 0);
			
			if (nKbzxOrderNumber > 0)
			{
				mOrderKbzsBadge.setText(String.valueOf(nKbzxOrderNumber));
				mOrderKbzsBadge.show();
			}
			else
			{
				mOrderKbzsBadge.hide();
			}
			
			if (nYyjhOrderNumber > 0)
			{
				mOrderDingdfBadge.setText(String.valueOf(nYyjhOrderNumber));
				mOrderDingdfBadge.show();
			}
			else
			{
				mOrderDingdfBadge.hide();
			}
		}
	}
}
