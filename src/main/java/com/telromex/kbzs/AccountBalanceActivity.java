/*
 * Shows the current user's account balance and lets the user open the recharge screen. The cached
 * balance is shown at once, then getUserBalance checks the network, shows the loading dialog and
 * asks ContactUtil for the latest value. The reply comes back as a message to handler, which
 * writes it into the cached user and the text view. A successful recharge (request code 2,
 * RESULT_OK) triggers the same refresh.
 */
package com.telromex.kbzs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telromex.kbzs.constant.Constant;
import com.telromex.kbzs.net.NetworkDetector;
import com.telromex.kbzs.util.CacheDataUtil;
import com.telromex.kbzs.util.ContactUtil;

import java.text.NumberFormat;

public class AccountBalanceActivity extends BaseActivity {
	private TextView mBalanceView;
	/**
	 * Formats with the default locale's grouping and a default maximum of three fraction digits,
	 * so 1234.5f shows as "1,234.5" in locales that group with commas.
	 */
	private NumberFormat formatter = NumberFormat.getNumberInstance(); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_balance);
		// Must run before initFragment, because getUserBalance shows dialog and starts animation.
		initDialog();
		initTitle();
		initContrls();
		initFragment();
	}

	@Override
	protected void initFragment() {
		//获取最新余额
		getUserBalance();
	}

	private void initTitle() {
		ImageView mBackImage = (ImageView) findViewById(R.id.title_back_image);
		ImageView mOpImage = (ImageView) findViewById(R.id.title_op_image);
		TextView mTitleView = (TextView) findViewById(R.id.title_text_view);
		mOpImage.setVisibility(View.GONE);
		mTitleView.setText("余额");

		mBackImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void initContrls() {
		mBalanceView = (TextView)findViewById(R.id.balance_text);
		Button mRechargeBtn = (Button)findViewById(R.id.balance_btn);

		mRechargeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 点击"充值"按钮
				Intent intent = new Intent();
				intent.setClass(AccountBalanceActivity.this,AccountRechargeActivity.class);
				// Request code 2 is the one onActivityResult checks.
				startActivityForResult(intent, 2);
			}
		});

		// Fills the view from the cache before the server replies, which requires a logged-in user
		// in CacheDataUtil.
		mBalanceView.setText(formatter.format(CacheDataUtil.getInstance().getCurLineUser().getAccountBalance()));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 2 with RESULT_OK reloads the balance; canceled or other results leave
		// the shown value as it is.
		switch (requestCode) {
		case 2:
			switch (resultCode){
			case RESULT_OK:
				//充值成功
				getUserBalance();
				break;
			}
		}
	}

	/**
	 * 获取余额
	 */
	private void getUserBalance(){
		final boolean wifiIsActive = NetworkDetector.wifiIsActive(AccountBalanceActivity.this);
		final boolean g3IsActive = NetworkDetector.G3IsActive(AccountBalanceActivity.this);

		// With neither Wi-Fi nor mobile data, no request is sent and only the CONNECT_ERROR toast shows.
		if(!wifiIsActive && !g3IsActive){
			handler.sendEmptyMessage(Constant.CONNECT_ERROR);
		}else{
			dialog.show();
			animation.start();
			
			// With mobile data only, the request is still sent and a toast notes that Wi-Fi is
			// off.
			if(!wifiIsActive){
				Toast.makeText(AccountBalanceActivity.this, "wifi不可用", Toast.LENGTH_SHORT).show();
			}
			
			// get account balance
			ContactUtil.getInstance().getAccountBalance(CacheDataUtil.getInstance().getCurLineUser().getId(), handler);
		}
	}
	
	/**
	 * GET_ACCOUNT_BALANCE carries the balance as a Float. The loading dialog is hidden after every
	 * message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.EXECUTE_ERROR:
				Toast.makeText(AccountBalanceActivity.this, getMessage(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			case Constant.EXCEPTION_ERROR:
				Toast.makeText(AccountBalanceActivity.this, "出异常了~！", Toast.LENGTH_SHORT).show();
				break;
			case Constant.CONNECT_ERROR:
				Toast.makeText(AccountBalanceActivity.this, "网络貌似开小差了~！", Toast.LENGTH_SHORT).show();
				break;
			case Constant.GET_ACCOUNT_BALANCE:
				Float accountBalance = (Float)msg.obj;
				afterGetAccountBalance(accountBalance);
				break;
			}
			// hide() rather than dismiss() keeps the dialog for the next request;
			// BaseActivity.onDestroy dismisses it.
			if (dialog != null && dialog.isShowing()) {
				dialog.hide();
			}
		};
	};
	
	private void afterGetAccountBalance(Float accountBalance){
		// Writing back to the cached user keeps later reads of getCurLineUser, including the one
		// in initContrls, in step with the server.
		CacheDataUtil.getInstance().getCurLineUser().setAccountBalance(accountBalance);
		mBalanceView.setText(formatter.format(accountBalance));
	}
}
