/*
 * Signs a user in, either with a name and password or through a third-party platform via ShareSDK.
 * Every network and authorization result arrives on one Handler. A password login checks both
 * fields, sends them, and on LOGIN_SUCCESS afterLogin stores the user locally and in the cache,
 * marks the app logged in and finishes. A third-party login authorizes the platform, then checks
 * whether an account is linked to it. It then logs in with the platform user id or opens the
 * third-party sign-up page. mPlatName carries the platform name between these asynchronous steps.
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

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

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

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements PlatformActionListener{
	/**
	 * Local codes for ShareSDK callbacks. They share one switch with the Constant codes, so their
	 * values must stay distinct from those.
	 */
	private static final int MSG_AUTH_CANCEL = 200;
	private static final int MSG_AUTH_ERROR= 201;
	private static final int MSG_AUTH_COMPLETE = 202;
	
	private EditText mUser;
	private EditText mPassword;
	private Button   mLoginBtn;
	private Button   mRegistBtn;
	private Button   mForgetBtn;
	/**
	 * Read from the launching intent, defaulting to 1. Only the value 0 makes afterLogin return
	 * RESULT_OK to the caller.
	 */
	private int      srcType;
	/**
	 * Set in afterAhthComplete and read again in afterCheckThirdAccount, once the account check
	 * answers.
	 */
	private String  mPlatName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		srcType = getIntent().getIntExtra("srcType", 1);
		
		 inPutManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		 
		 initDialog();
		 initTitle();
		 initContrls();
		 
		 // Initialized before any third-party click can reach ShareSDK. Both timeouts are in
		 // milliseconds, so each is 20 seconds.
		 ShareSDK.initSDK(this);
		 ShareSDK.setConnTimeout(20000);
		 ShareSDK.setReadTimeout(20000);
	}
	
	@Override 
	protected void initFragment() {
		
	}
	
	private void initTitle() {
		ImageView mBackImage = (ImageView) findViewById(R.id.title_back_image);
		ImageView mOpImage = (ImageView) findViewById(R.id.title_op_image);
		TextView mTitleView = (TextView) findViewById(R.id.title_text_view);

		mOpImage.setVisibility(View.GONE);
		mTitleView.setText("登录");

		mBackImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	
    private void initContrls(){
    	mUser = (EditText)findViewById(R.id.login_user_edit);
    	mPassword = (EditText)findViewById(R.id.login_password_edit);
    	mLoginBtn = (Button)findViewById(R.id.login_login_btn);
    	mRegistBtn = (Button)findViewById(R.id.login_regist_btn);
    	mForgetBtn = (Button)findViewById(R.id.login_forget_btn);
    	TextView mWechatLoginView = (TextView)findViewById(R.id.login_wechat_view);
    	TextView mQQLoginView = (TextView)findViewById(R.id.login_qq_view);
    	mWechatLoginView.setOnClickListener(new ThirdPartyClickListener());
    	mQQLoginView.setOnClickListener(new ThirdPartyClickListener());
    	

    	mRegistBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
			}
    	});
    	
    	mForgetBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, ForgetPasswordActivity.class);
				startActivity(intent);
			}
    	});
    	
    	mLoginBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				String registerName = mUser.getText().toString();
				String password = mPassword.getText().toString();
				
				StringBuilder messageBuilder = new StringBuilder();
				// Only the first missing field is reported. With both fields empty, the dialog
				// names only the account.
				if (registerName.isEmpty()) {
					messageBuilder.append("登录帐号不能为空");
				} else if (password.isEmpty()) {
					messageBuilder.append("密码不能为空");
				}
				
				if(messageBuilder.length() !=0){
					new AlertDialog(LoginActivity.this).builder()
					.setTitle("提示").setMsg(messageBuilder.toString())
					.setPositiveButton("确定", null).show();
				} 
				else {
					// Reached only when both fields are non-empty.
					submitLogin(registerName, password);
				}	
			} 
    	});
    	
    }
    
    /**
     * Needs Wi-Fi or mobile data, and otherwise reports CONNECT_ERROR without showing the dialog.
     * With only mobile data it warns, then still sends the request.
     */
    private void submitLogin(String user, String password){
		boolean isWifi = NetworkDetector.wifiIsActive(this);
		boolean isG3 = NetworkDetector.G3IsActive(this);
		
		if (!isWifi && !isG3) {
			handler.sendEmptyMessage(Constant.CONNECT_ERROR);
			return;
		}
		dialog.show();
		animation.start();
		
		if (!isWifi) {
			Toast.makeText(this, "wifi不可用",
					Toast.LENGTH_SHORT).show();
		}
		ContactUtil.getInstance().userLogin(user, password,handler); 
	}
    
    /**
     * Third-party flow: authorize, then onComplete, then MSG_AUTH_COMPLETE, then this check
     * (CHECK_THIRD_ACCOUNT_SUCCESS), then either submitThirdLogin (LOGIN_SUCCESS) or the sign-up page.
     */
    private void submitCheckThirdAccount(String platName, String openId){
		boolean isWifi = NetworkDetector.wifiIsActive(this);
		boolean isG3 = NetworkDetector.G3IsActive(this);
		
		if (!isWifi && !isG3) {
			handler.sendEmptyMessage(Constant.CONNECT_ERROR);
			return;
		}
		dialog.show();
		animation.start();
		
		if (!isWifi) {
			Toast.makeText(this, "wifi不可用",
					Toast.LENGTH_SHORT).show();
		}
		// Its Boolean answer comes back as CHECK_THIRD_ACCOUNT_SUCCESS and is handled by
		// afterCheckThirdAccount.
		ContactUtil.getInstance().checkThirdUser(platName, openId, handler);
	}
    
    private void submitThirdLogin(String platName, String platUserId){
		boolean isWifi = NetworkDetector.wifiIsActive(this);
		boolean isG3 = NetworkDetector.G3IsActive(this);
		
		if (!isWifi && !isG3) {
			handler.sendEmptyMessage(Constant.CONNECT_ERROR);
			return;
		}
		dialog.show();
		animation.start();
		
		if (!isWifi) {
			Toast.makeText(this, "wifi不可用",
					Toast.LENGTH_SHORT).show();
		}
		// Succeeds with the same LOGIN_SUCCESS message as a password login, so both paths end in
		// afterLogin.
		ContactUtil.getInstance().thirdUserLogin(platName, platUserId, handler);
	}
    
	/**
	 * Message codes: obj holds the server message on EXECUTE_ERROR, the login result map on
	 * LOGIN_SUCCESS, whether a third-party account exists on CHECK_THIRD_ACCOUNT_SUCCESS. The dialog is
	 * hidden on every one, before a case that sends the next request shows it again.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Hiding first means a case that sends the next request, such as MSG_AUTH_COMPLETE,
			// can show the dialog again without this hide closing it.
			if (dialog != null && dialog.isShowing()) {
				dialog.hide();
			}

			switch (msg.what) {
			case Constant.EXCEPTION_ERROR:

				Toast.makeText(LoginActivity.this, "出异常了~！", Toast.LENGTH_SHORT).show();
				break;
			case Constant.CONNECT_ERROR:

				Toast.makeText(LoginActivity.this, "网络貌似开小差了~！", Toast.LENGTH_SHORT).show();
				break;
			case Constant.EXECUTE_ERROR:
				Toast.makeText(LoginActivity.this, getMessage(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			case Constant.LOGIN_SUCCESS:
				Map<String,Object> userInfo = (Map<String,Object>)msg.obj;
				afterLogin(userInfo);
				break;
			case Constant.CHECK_THIRD_ACCOUNT_SUCCESS:
				Boolean haveThirdAccount = (Boolean)msg.obj;
				afterCheckThirdAccount(haveThirdAccount);
				break;
			case MSG_AUTH_COMPLETE: {
				Toast.makeText(LoginActivity.this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
				// Element order is set in onComplete: the platform name first, then the
				// authorization result map.
				Object[] objs = (Object[]) msg.obj;
				String platName = (String) objs[0];
				HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
				afterAhthComplete(platName, res);
			} break;
			case MSG_AUTH_ERROR: {
				Toast.makeText(LoginActivity.this, R.string.auth_error, Toast.LENGTH_SHORT).show();
			} break;
			case MSG_AUTH_CANCEL: {
				Toast.makeText(LoginActivity.this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
			} break;
			default:
				break;
			}
		}
	};
	
	private void afterAhthComplete(String platName, HashMap<String, Object> res){
		mPlatName = platName;
		// The user id comes from ShareSDK's stored platform data, not from res.
		Platform platform = ShareSDK.getPlatform(mPlatName);
		submitCheckThirdAccount(mPlatName, platform.getDb().getUserId());
	}
	
	
	private void afterCheckThirdAccount(boolean haveAccount){
		 
		// With a linked account the flow goes straight to login. Otherwise the user is sent to the
		// sign-up page, which receives the platform name.
		if(haveAccount) {
			Platform platform = ShareSDK.getPlatform(mPlatName);
			submitThirdLogin(mPlatName, platform.getDb().getUserId());	
		}else {
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, ThirdSignupPage.class);
			intent.putExtra("platName", mPlatName); 
			startActivity(intent);	
		}
	}
	
	/**
	 * The server's user records are inserted only when no local row with the same id exists; an
	 * existing row is left unchanged. For the base record, the cache gets the local row when one
	 * exists, or else what insertUserInfoBase returns.
	 */
	private void afterLogin(Map<String,Object> userInfo){
		UserInfoLine userInfoLine = (UserInfoLine)userInfo.get("userInfoLine");
		UserInfoBase userInfoBase = (UserInfoBase)userInfo.get("userInfoBase");
		DataBaseService dataBaseHelper = DataBaseService.getInstance();
		dataBaseHelper.OpenDb();
		UserInfoLine localUserInfoLine = dataBaseHelper.findUserInfoLineById(userInfoLine.getId());
		if(localUserInfoLine == null){
			dataBaseHelper.insertUserInfoLine(userInfoLine);
		}
		UserInfoBase localUserInfoBase = dataBaseHelper.findUserInfoBaseById(userInfoBase.getUserInfoBaseId());
		if(localUserInfoBase == null){
			localUserInfoBase = dataBaseHelper.insertUserInfoBase(userInfoBase);
		}
		// The database is closed before the cache and preference writes, which do not use it.
		dataBaseHelper.CloseDb();
		CacheDataUtil.getInstance().setCurLineUser(userInfoLine,true);
		CacheDataUtil.getInstance().setCurBaseUser(localUserInfoBase,true);
		CacheDataUtil.getInstance().setAlias(getApplicationContext());
		SharedPreferencesHelper.setBoolean(ConstValue.IS_LOGIN,true);
		// Runs after the new user is cached and the login flag is set.
		QTPayUtil.clear();
		// Only a caller that passed srcType 0 gets a RESULT_OK result. Every caller sees the
		// activity finish.
		if(srcType == 0){
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			setResult(RESULT_OK, intent); 
		}
		finish();
	}
	
	// 回调监听  
	private class ThirdPartyClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Clicks from any other view match no case and are ignored.
			switch(v.getId()){
			case R.id.login_wechat_view:
                 Platform wechat = ShareSDK.getPlatform(Wechat.NAME); 
                 authorize(wechat);
                 break;
			case R.id.login_qq_view:
				Platform qq= ShareSDK.getPlatform (QQ.NAME);
				authorize(qq);
				break;
			}
		}
	}

	/**
	 * Removing a still-valid account forces a fresh authorization instead of reusing the saved
	 * one. showUser then asks for the user's profile, and the result comes back through
	 * onComplete, onError or onCancel on this activity.
	 */
	private void authorize(Platform plat) {
		if (plat.isValid()) {
			plat.removeAccount();
		}
		plat.setPlatformActionListener(this);
		plat.SSOSetting(false);
		plat.showUser(null);
	}

	/**
	 * The platform name and the result are packed into one message, so the handler's thread, not
	 * this callback, shows the toast and sends the next request.
	 */
	public void onComplete(Platform platform, int action, HashMap<String,Object> res) {
		Message msg = new Message();
		msg.what = MSG_AUTH_COMPLETE;
		msg.obj = new Object[] { platform.getName(), res };
		handler.sendMessage(msg);
	}

	public void onError(Platform platform, int action, Throwable t) {
		handler.sendEmptyMessage(MSG_AUTH_ERROR);
	}
	
	public void onCancel(Platform platform, int action) {
		handler.sendEmptyMessage(MSG_AUTH_CANCEL);
	}
	
}
