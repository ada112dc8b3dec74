/*
 * Shows the about screen, whose title bar has a back button, plus three rows that open the
 * introduction screen, open the guide screen or start an update check. A badge on the refresh row
 * mirrors the stored VERSION_UPDATE flag read through SharedPreferencesHelper. SetUpdateBadge runs
 * once in initCtrls and again in every onResume, so a flag that changed while another screen was
 * on top shows on return. initCtrls must run before any SetUpdateBadge call because it creates
 * mUpdateBadge.
 */
package com.telromex.kbzs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.telromex.kbzs.constant.ConstValue;
import com.telromex.kbzs.update.UpdateManager;
import com.telromex.kbzs.util.SharedPreferencesHelper;

public class AboutActivity extends Activity {
	private RelativeLayout mIntroduceLayout;
	private RelativeLayout mWelcomeLayout;
	private RelativeLayout mRefreshLayout;
	private BadgeView mUpdateBadge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initTitle();
		initCtrls();
	}

	private void initTitle() {
		ImageView mBackImage = (ImageView) findViewById(R.id.title_back_image);
		ImageView mOpImage = (ImageView) findViewById(R.id.title_op_image);
		TextView mTitleView = (TextView) findViewById(R.id.title_text_view);
		// The action icon on the right of the title bar is hidden because this screen offers no
		// title action.
		mOpImage.setVisibility(View.GONE);
		mTitleView.setText("关于看病找谁");

		mBackImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void initCtrls() {
		mIntroduceLayout = (RelativeLayout)findViewById(R.id.about_introduce_layout);
		mWelcomeLayout = (RelativeLayout)findViewById(R.id.about_welcome_layout);
		mRefreshLayout = (RelativeLayout)findViewById(R.id.about_refresh_layout);
		TextView badgeLabel = (TextView)findViewById(R.id.refresh_badge_label);
		// The badge is drawn over badgeLabel and stays hidden until SetUpdateBadge calls show().
		mUpdateBadge = new BadgeView(this, badgeLabel);
		mUpdateBadge.setBadgePosition(BadgeView.POSITION_CENTER);

		mIntroduceLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AboutActivity.this, IntroduceActivity.class);
				startActivity(intent);
			}
		});

		mWelcomeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AboutActivity.this, GuideActivity.class);
				// OTHER_TO_GUIDE under INTO_GUIDE_TYPE tells GuideActivity which path opened it.
				intent.putExtra(ConstValue.INTO_GUIDE_TYPE, ConstValue.OTHER_TO_GUIDE);
				startActivity(intent);
			}
		});


		mRefreshLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//调用检测版本更新方法
				UpdateManager manager = new UpdateManager(AboutActivity.this);
				// 检查软件更新
				manager.checkUpdate();
			}
		});
		// Sets the badge as soon as it exists, before the first onResume.
		SetUpdateBadge();
	}

	@Override
	protected void onResume() {
		// On first start this repeats the initCtrls call; on later resumes it picks up a flag
		// changed meanwhile.
		SetUpdateBadge();
		super.onResume();
	}

	private void SetUpdateBadge(){
		// A missing key reads as false, so the badge stays hidden until the flag has been stored
		// as true.
		final Boolean bUpdate = SharedPreferencesHelper.getBoolean(ConstValue.VERSION_UPDATE, false);
		if(bUpdate){
			// The badge text is a fixed "1" and does not count updates.
			mUpdateBadge.setText("1");
			mUpdateBadge.show();
		}else
			mUpdateBadge.hide();
	}
}
