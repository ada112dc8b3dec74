/*
 * First registration screen: checks the phone number and password fields, asks the server whether
 * the number is already registered, then requests a verification code and opens RegisterNActivity
 * with both values. Each server step is started through ContactUtil with the handler below. Each
 * reply comes back as a message whose case calls the next step, so the flow runs Next click,
 * checkUserExist, CHECK_USER_EXIST_SUCCESS, getVerifyCode, GET_VERIFY_CODE_SUCCESS, then the next
 * screen. The dialog, animation, inPutManager and getMessage used here are inherited from
 * BaseActivity.
 */
package com.telromex.kbzs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telromex.kbzs.constant.Constant;
import com.telromex.kbzs.net.NetworkDetector;
import com.telromex.kbzs.util.CheckUtil;
import com.telromex.kbzs.util.ContactUtil;
import com.telromex.kbzs.util.StringUtils;
import com.telromex.kbzs.widget.AlertDialog;

public class RegisterActivity extends BaseActivity {

	private EditText mPhoneEdit;
	private EditText mPasswordEdit;

	private Button mNextBtn;

	/**
	 * Captured on each Next click and read again when later replies arrive, so a second click
	 * before a reply changes what the verify-code request and the next screen receive.
	 */
	private String registerName;
	private String password;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register1);

		inPutManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Must run before any submit method, because those methods show dialog and start
		// animation.
		initDialog();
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
		mTitleView.setText("用户注册");
		mBackImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initContrls() {

		mPhoneEdit = (EditText) findViewById(R.id.register_phone_edit);
		mPasswordEdit = (EditText) findViewById(R.id.register_passwd_edit);
		mNextBtn = (Button) findViewById(R.id.register_next_btn);

		mNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				registerName = mPhoneEdit.getText().toString();
				password = mPasswordEdit.getText().toString();

				StringBuilder messageBuilder = new StringBuilder();

				// Only the first failing check is reported; e.g. an empty phone and an empty
				// password show just the phone message. The password is only checked for being
				// non-empty.
				if (StringUtils.isEmpty(registerName)) {
					messageBuilder.append("手机号不能为空");
				} else if (!CheckUtil.isMobileNO(registerName)) {
					messageBuilder.append("无效的电话号码");
				} else if (StringUtils.isEmpty(password)) {
					messageBuilder.append("密码不能为空");
				}

				if (messageBuilder.length() != 0) {
					new AlertDialog(RegisterActivity.this).builder().setTitle("提示").setMsg(messageBuilder.toString())
							.setPositiveButton("确定", null).show();
				} else {
					// Reached only when every check passes.
					submitCheckUserExist(registerName);
				}
			}
		});

	}

	/**
	 * With no Wi-Fi and no mobile data, CONNECT_ERROR goes through the same handler as server replies. The
	 * loading dialog is shown only when a request is actually sent. With mobile data only, a toast
	 * warns but the request still goes out.
	 */
	private void submitCheckUserExist(String registerName) {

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
			ContactUtil.getInstance().checkUserExist(registerName, handler);
		}
	}

	/**
	 * Uses the same network gate as submitCheckUserExist and is called only from
	 * afterCheckUserExist, once the number is known to be free.
	 */
	private void submitGetVerifyCode(String registerName) {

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
		}
	}

	private void afterCheckUserExist(Boolean isExist) {

		// A taken number ends the flow with a toast, and no code request is sent.
		if (isExist) {
			Toast.makeText(RegisterActivity.this, "此用户已被注册", Toast.LENGTH_SHORT).show();
		} else {
			submitGetVerifyCode(registerName);
		}
	}

	/**
	 * This activity is not finished, so going back from the next screen returns here with the
	 * fields still filled.
	 */
	private void afterGetVerifyCode() {

		Intent intent = new Intent();
		intent.setClass(RegisterActivity.this, RegisterNActivity.class);
		intent.putExtra("registerName", registerName);
		intent.putExtra("password", password);
		startActivity(intent);
	}

	/**
	 * Created with the activity on the main thread, so the replies that ContactUtil posts here do
	 * their UI work on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This runs before every case, so no reply leaves the loading dialog showing, and a
			// case that sends the next request shows it again. hide() keeps the dialog for the
			// next request.
			if (dialog != null && dialog.isShowing()) {
				dialog.hide();
			}
			// EXECUTE_ERROR shows getMessage(msg.obj). CHECK_USER_EXIST_SUCCESS carries the
			// Boolean from checkUserExist.
			switch (msg.what) {
			case Constant.EXECUTE_ERROR:
				Toast.makeText(RegisterActivity.this, getMessage(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			// 异常
			case Constant.EXCEPTION_ERROR:
				Toast.makeText(RegisterActivity.this, "出异常了~！", Toast.LENGTH_SHORT).show();
				break;
			// 网络疲软
			case Constant.CONNECT_ERROR:
				Toast.makeText(RegisterActivity.this, "网络貌似开小差了~！", Toast.LENGTH_SHORT).show();
				break;
			case Constant.CHECK_USER_EXIST_SUCCESS:
				Boolean isExist = (Boolean)msg.obj;
				afterCheckUserExist(isExist);
				break;
			case Constant.GET_VERIFY_CODE_SUCCESS:
				afterGetVerifyCode();
				break;
			default:
				break;
			}
		}
	};

}
