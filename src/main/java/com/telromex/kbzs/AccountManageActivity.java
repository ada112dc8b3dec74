/*
 * Shows the account management screen, with the cached user's registered name and a row that opens
 * ModifyPasswordActivity. initCtrls must run before initFragment, because initFragment writes into
 * mAccountNameText. The screen needs no network call, although initDialog still builds the shared
 * loading dialog.
 */
package com.telromex.kbzs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telromex.kbzs.bean.UserInfoLine;
import com.telromex.kbzs.util.CacheDataUtil;

public class AccountManageActivity extends BaseActivity {
	private RelativeLayout mModifyPswLayout;
	private TextView mAccountNameText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_manage);
		initDialog();
		initTitle();
		initCtrls();
		initFragment();
	}

	@Override
	protected void initFragment() {
		UserInfoLine userInfoLine = CacheDataUtil.getInstance().getCurLineUser();
		// With no cached user, the name view keeps whatever text the layout gives it.
		if(userInfoLine != null)
			mAccountNameText.setText(userInfoLine.getRegisterName());
	}

	private void initTitle() {
		ImageView mBackImage = (ImageView) findViewById(R.id.title_back_image);
		ImageView mOpImage = (ImageView) findViewById(R.id.title_op_image);
		TextView mTitleView = (TextView) findViewById(R.id.title_text_view);
		mOpImage.setVisibility(View.GONE);
		mTitleView.setText("帐号管理");

		mBackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void initCtrls() {
		mModifyPswLayout = (RelativeLayout)findViewById(R.id.account_password_layout);
		mAccountNameText = (TextView)findViewById(R.id.account_user_text);

		mModifyPswLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//跳转到修改密码的Activity
				Intent intent = new Intent();
				intent.setClass(AccountManageActivity.this, ModifyPasswordActivity.class);
				startActivity(intent);
			}
		});

	}

}
