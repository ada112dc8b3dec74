/*
 * Second registration screen: takes the phone number and password passed by RegisterActivity,
 * reads the verification code and sends all three to ContactUtil.userRegister. A 60-second
 * TimeCount locks the resend button. It starts when the screen opens, since the previous screen
 * has just requested a code, and again on each resend. Replies arrive on the handler; on
 * RIGIST_SUCCESS, afterRegister writes both user records to the local database, puts them in the
 * cache, sets the login flag and opens MainActivity.
 */
package com.telromex.kbzs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telromex.kbzs.bean.UserInfoBase;
import com.telromex.kbzs.bean.UserInfoLine;
import com.telromex.kbzs.constant.ConstValue;
import com.telromex.kbzs.constant.Constant;
import com.telromex.kbzs.net.NetworkDetector;
import com.telromex.kbzs.util.CacheDataUtil;
import com.telromex.kbzs.util.ContactUtil;
import com.telromex.kbzs.util.DataBaseService;
import com.telromex.kbzs.util.QTPayUtil;
import com.telromex.kbzs.util.SharedPreferencesHelper;
import com.telromex.kbzs.widget.AlertDialog;

import java.util.Map;

public class RegisterNActivity extends BaseActivity {

	private EditText mCodeEdit;
	private Button mGetCodeBtn;
	private Button mRegistBtn;

	private String registerName;
	private String password;
	/**
	 * One timer is reused for every countdown.
	 */
	private TimeCount time;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register2);

		initDialog();

		inPutManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// These keys must match the extras RegisterActivity puts; a missing extra leaves the field
		// null.
		registerName = getIntent().getStringExtra("registerName");
		password = getIntent().getStringExtra("password");

		initTitle();
		initContrls();

	}

	@Override
	protected void initFragment() {

	}

	private void initTitle() {

		ImageView mBackImage = (ImageView) findViewById(R.id.title_back_image);
		ImageView mOpImage = (ImageView) findViewById(R.id.title_op_image);
		TextView mTitleView = (TextView) findViewById(R.id.title_text_view);
		mOpImage.setVisibility(View.GONE);
		mTitleView.setText("基本信息");
		mBackImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initContrls() {
		// 60000 ms total in 1000 ms ticks, so the label counts down whole seconds from about 60.
		time = new TimeCount(60000, 1000);
		mCodeEdit = (EditText) findViewById(R.id.register_code_edit);
		mRegistBtn = (Button) findViewById(R.id.register_regist_btn);
		mGetCodeBtn = (Button) findViewById(R.id.register_code_btn);
		// Locked until the first countdown ends; onTick keeps it locked and onFinish frees it.
		mGetCodeBtn.setClickable(false);

		mRegistBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String verifyCode = mCodeEdit.getText().toString();

				// Only an empty field is rejected; the code is not trimmed or checked for format.
				if (verifyCode.isEmpty()) {
					new AlertDialog(RegisterNActivity.this).builder().setTitle("提示").setMsg("验证码不能为空")
							.setPositiveButton("确定", null).show();
				} else {
					submitRegister(registerName, password, verifyCode);
				}
			}
		});
		mGetCodeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitGetVerifyCode();

			}
		});
		// Starts at once because a code was requested just before this screen opened.
		time.start();

	}

	private void submitGetVerifyCode() {

		// 检测网络状况
		boolean wifiIsActive = NetworkDetector.wifiIsActive(this);
		boolean g3IsActive = NetworkDetector.G3IsActive(this);
		if (!wifiIsActive && !g3IsActive) {
			handler.sendEmptyMessage(Constant.CONNECT_ERROR);
		} else {
			dialog.show();
			animation.start();
			if (!wifiIsActive) {
				Toast.makeText(this, "wifi不可用", Toast.LENGTH_SHORT).show();
			}
			ContactUtil.getInstance().getVerifyCode(registerName, 0, handler);
			// The button is clickable only after onFinish, so the timer is idle here. This begins
			// a fresh 60-second lock as soon as the request is sent, whatever the reply turns out
			// to be.
			time.start();
		}

	}

	private void submitRegister(String registerName, String password, String verifyCode) {
		// 检测网络状况
		boolean wifiIsActive = NetworkDetector.wifiIsActive(this);
		boolean g3IsActive = NetworkDetector.G3IsActive(this);
		if (!wifiIsActive && !g3IsActive) {
			handler.sendEmptyMessage(Constant.CONNECT_ERROR);
		} else {
			dialog.show();
			animation.start();
			if (!wifiIsActive) {
				Toast.makeText(this, "wifi不可用", Toast.LENGTH_SHORT).show();
			}
			ContactUtil.getInstance().userRegister(registerName, password, verifyCode, handler);
		}
	}

	/**
	 * The map is expected to hold "userInfoLine" and "userInfoBase" entries of those types.
	 * SplashActivity later reloads a user only when IS_LOGIN is true and both records are found in
	 * the database, so both inserts and the flag must happen for the next launch to restore this
	 * user.
	 */
	private void afterRegister(Map<String, Object> userInfo) {

		UserInfoLine userInfoLine = (UserInfoLine) userInfo.get("userInfoLine");
		UserInfoBase userInfoBase = (UserInfoBase) userInfo.get("userInfoBase");

		// 缓存用户信息到本地
		saveUserInfoLineToLocal(userInfoLine);
		saveUserInfoBaseToLocal(userInfoBase);
		// 保存用户信息到缓存
		CacheDataUtil.getInstance().setCurLineUser(userInfoLine, true);
		CacheDataUtil.getInstance().setCurBaseUser(userInfoBase, true);
		CacheDataUtil.getInstance().setAlias(getApplicationContext());
		SharedPreferencesHelper.setBoolean(ConstValue.IS_LOGIN, true);
		QTPayUtil.clear();

		// 跳转到主界面
		Intent intent = new Intent();
		intent.setClass(RegisterNActivity.this, MainActivity.class);
		startActivity(intent);
	}

	/**
	 * Each save opens and closes the database itself, so the two saves are separate open, insert
	 * and close cycles.
	 */
	private void saveUserInfoLineToLocal(UserInfoLine userInfoLine) {
		DataBaseService dataBaseHelper = DataBaseService.getInstance();
		dataBaseHelper.OpenDb();
		dataBaseHelper.insertUserInfoLine(userInfoLine);
		dataBaseHelper.CloseDb();
	}

	private void saveUserInfoBaseToLocal(UserInfoBase userInfoBase){
		DataBaseService dataBaseHelper = DataBaseService.getInstance();
		dataBaseHelper.OpenDb();
		dataBaseHelper.insertUserInfoBase(userInfoBase);
		dataBaseHelper.CloseDb();
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// RIGIST_SUCCESS carries the registration result map. The dialog is hidden after every case.
			switch (msg.what) {
			case Constant.EXECUTE_ERROR:
				Toast.makeText(RegisterNActivity.this, getMessage(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			// 异常
			case Constant.EXCEPTION_ERROR:
				Toast.makeText(RegisterNActivity.this, "出异常了~！", Toast.LENGTH_SHORT).show();
				break;
			case Constant.RIGIST_SUCCESS:
				Map<String, Object> userInfo = (Map<String, Object>) msg.obj;
				afterRegister(userInfo);
				break;
			// 网络疲软
			case Constant.CONNECT_ERROR:
				Toast.makeText(RegisterNActivity.this, "网络貌似开小差了~！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.hide();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Stops pending ticks, which would otherwise keep updating the button after the activity
		// is destroyed.
		time.cancel();
		super.onDestroy();
	}

	/**
	 * An inner, non-static class, so its callbacks can reach mGetCodeBtn.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			mGetCodeBtn.setText("重新获取验证码");
			mGetCodeBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Shows whole seconds left by integer division; e.g. 45300 ms left gives 45.
			mGetCodeBtn.setClickable(false);
			mGetCodeBtn.setText(millisUntilFinished / 1000 + "秒后点击重新获取");
		}
	}
}
