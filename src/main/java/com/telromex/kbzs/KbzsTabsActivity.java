/*
 * Hosts a two-page ViewPager with CaseAddFragment at index 0 and CasesFragment at index 1,
 * switched either by swiping or by tapping the two title labels. MyOnPageChangeListener restyles
 * the switch bar by comparing the new page with currIndex. When the add page reports a new record
 * through its callback, the cases page gets the record id and the pager moves to it.
 * dispatchTouchEvent hides the soft keyboard when a tap lands outside the focused EditText.
 */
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telromex.kbzs.interfaces.KbzsTabsInterface;
import com.telromex.kbzs.widget.AlertDialog;

import java.util.ArrayList;

public class KbzsTabsActivity extends FragmentActivity {

    //页卡内容
    private ViewPager mViewPager;
    // Tab页面列表
    private ArrayList<Fragment> fragmentList;
    // 当前页卡编号
    private int currIndex;
    private TextView mKbzsAddView,mKbzsOrderView;
    private LinearLayout mKbzsSwitchLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kbzs_tabs);

        this.initTitle();
        this.InitViewPager();
    }


    private void initTitle() {
        ImageView mBackImage = (ImageView) findViewById(R.id.ftitle_back_image);
        mKbzsSwitchLayout = (LinearLayout) findViewById(R.id.kbzs_switch_layout);
        mKbzsAddView = (TextView) findViewById(R.id.kbzs_add_laybel);
        mKbzsOrderView = (TextView) findViewById(R.id.kbzs_order_laybel);

        // The indexes passed here must match the order of fragmentList, which puts the add page at
        // 0 and the cases page at 1.
        mKbzsAddView.setOnClickListener(new MyOnClickListener(0));
        mKbzsOrderView.setOnClickListener(new MyOnClickListener(1));

        mBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KbzsTabsActivity.this.finish();
            }
        });


    }

    public void InitViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.kbzs_viewpager);

        fragmentList = new ArrayList<Fragment>();
        final CaseAddFragment caseAddFragment = new CaseAddFragment();
        final CasesFragment casesFragment = new CasesFragment();
        fragmentList.add(caseAddFragment);
        fragmentList.add(casesFragment);
        // The callback passes localId to casesFragment and then shows page 1. A type above zero
        // also shows a notice that staff will call.
        caseAddFragment.setKbzsTabsInterface(new KbzsTabsInterface() {
            @Override
            public void switchToCasesFragment(Integer localId, Integer type) {
                casesFragment.afterAddUserVisitRecord(localId);
                mViewPager.setCurrentItem(1);
                // type is unboxed here, so a null type throws.
                if(type>0){
                    new AlertDialog(KbzsTabsActivity.this).builder().setTitle("提示").setMsg("我们的工作人员将会在一个工作日内联系您,请保持手机畅通")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            })
                            .show();
                }
            }
        });

        // The adapter returns the two instances built above, so the callback holds the same
        // casesFragment the pager shows.
        mViewPager.setAdapter(new ContentPagerAdapter(this.getSupportFragmentManager()));
        mViewPager.setCurrentItem(0);
        // The listener is attached after setCurrentItem(0), so it gets no call for the first page;
        // that is why currIndex is set by hand below.
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        currIndex = 0;


    }

    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int position) {
            index = position;
        }

        @Override
        public void onClick(View v) {
            mViewPager.setCurrentItem(index);
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // For example, selecting page 0 while currIndex is 1 sets the add icon, colours the
            // add label blue and the order label white. Selecting the page that is already current
            // changes nothing.
            switch (arg0) {
                case 0:
                    if (currIndex == 1) {
                        mKbzsSwitchLayout.setBackgroundResource(R.drawable.kbzs_add_icon);
                        mKbzsAddView.setTextColor(getResources().getColor(R.color.customblue));
                        mKbzsOrderView.setTextColor(getResources().getColor(R.color.customwhite));
                    }
                    break;
                case 1:
                    if (currIndex == 0) {
                        mKbzsSwitchLayout.setBackgroundResource(R.drawable.kbzs_order_icon);
                        mKbzsAddView.setTextColor(getResources().getColor(R.color.customwhite));
                        mKbzsOrderView.setTextColor(getResources().getColor(R.color.customblue));
                    }
                    break;
            }

            // currIndex is updated on every selection, even when no restyling happened.
            currIndex = arg0;
        }
    }

    private class ContentPagerAdapter extends FragmentPagerAdapter {

        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {

            return fragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {

            return fragmentList.get(position);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN can hide the keyboard; every event still reaches the normal dispatch
        // path.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // v is non-null here because isShouldHideInput returns true only for a
                    // non-null EditText.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * on-screen bounds.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {

        if ((v != null) && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The bounds are exclusive. For a 200 by 50 box at (20,100), x must lie strictly
            // between 20 and 220 and y between 100 and 150. A touch at x=20 counts as outside and
            // hides the keyboard.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        // A null focus or a focused view that is not an EditText leaves the keyboard as it is.
        return false;
    }

}
