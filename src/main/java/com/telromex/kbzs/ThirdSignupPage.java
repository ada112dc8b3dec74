/*
 * Completes a sign-up that began with a third-party platform login: the user enters a phone
 * number, requests a verification code and submits it along with the platform's stored profile.
 * onCreate resolves the ShareSDK platform from the "platName" extra and wires the buttons. The
 * get-code button validates the number, sends the request and starts a 60-second lockout; the
 * confirm button sends the registration. Network results come back as messages on handler and are
 * dispatched in handleMessage. On success it saves and caches the returned user records, sets the
 * login flag and opens MainActivity.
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

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.telromex.kbzs.bean.UserInfoBase;
import com.telromex.kbzs.bean.UserInfoLine;
import com.telromex.kbzs.constant.ConstValue;
import com.telromex.kbzs.constant.Constant;
import com.telromex.kbzs.net.NetworkDetector;
import com.telromex.kbzs.util.CacheDataUtil;
import com.telromex.kbzs.util.CheckUtil;
import com.telromex.kbzs.util.ContactUtil;
import com.telromex.kbzs.util.DataBaseService;
import com.telromex.kbzs.util.QTPayUtil;
import com.telromex.kbzs.util.SharedPreferencesHelper;
import com.telromex.kbzs.util.StringUtils;
import com.telromex.kbzs.widget.AlertDialog;

import java.util.Map;

public class ThirdSignupPage extends BaseActivity implements Handler.Callback {

	/**
	 * Countdown that locks the get-code button; it is started only in submitGetVerifyCode and
	 * cancelled in onDestroy.
	 */
	private TimeCount time;
	private EditText mPhoneEdit;
	private EditText mVerifyCodeEdit;
	private Button mGetCodeBtn;
	private Button mConfirmBtn;
	/**
	 * ShareSDK platform named by the launching intent; submitRegister reads its stored gender,
	 * icon, name and id into the registration request.
	 */
	private Platform platform;
    // 消息传递
    private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_third_signup);
		handler = new Handler(this);
		inPutManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// submitRegister reads platform without checking it, so the extra must name a platform
		// that ShareSDK knows.
		String platName = getIntent().getStringExtra("platName");
		platform= ShareSDK.getPlatform(platName);
		initDialog();
		initTitle();
		initContrls();
	}

	private void initTitle() {
		ImageView mBackImage = (ImageView) findViewById(R.id.title_back_image);
		ImageView mOpImage = (ImageView) findViewById(R.id.title_op_image);
		TextView mTitleView = (TextView) findViewById(R.id.title_text_view);
		mOpImage.setVisibility(View.GONE);
		mTitleView.setText("设置手机号");
		// 返回
		mBackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});	
	}
	
	/**
     * 初始化控件
     * */
	private void initContrls(){
		// 验证码计时器
        time = new TimeCount(60000, 1000);
		mPhoneEdit = (EditText) findViewById(R.id.third_phone_edit);
		mVerifyCodeEdit = (EditText) findViewById(R.id.third_code_edit);
		mGetCodeBtn = (Button) findViewById(R.id.third_code_btn);
		mConfirmBtn = (Button) findViewById(R.id.third_submit_btn);
		mGetCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String telephone = mPhoneEdit.getText().toString();
				// The empty check comes before the format check so a blank field gets its own
				// message instead of "invalid number".
				if (telephone.isEmpty()) {
					showHintDialog("提示", "请填写手机号码");
					return;
				}
				if (!CheckUtil.isMobileNO(telephone)) {
					showHintDialog("提示", "无效的电话号码");
					return;
				}
				// 获取验证码
				submitGetVerifyCode(telephone);
			}
		});
		mConfirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mVerifyCode = mVerifyCodeEdit.getText().toString();
				String mPhoneName = mPhoneEdit.getText().toString();
				// A fresh random 8-character password is made on every tap; the user never types
				// or sees one for this account.
				String mPassword = StringUtils.randomChars(8);
				// Only emptiness is checked here; the phone format is checked only on the get-code
				// button.
				if (mPhoneName.isEmpty()) {
					showHintDialog("提示", "请填写手机号码");
					return;
				}
				if (mVerifyCode.isEmpty()) {
					showHintDialog("提示", "验证码不能为空");
					return;
				}
				// 提交注册
				submitRegister(mPhoneName, mPassword, mVerifyCode);
			}
		});
		
	}
	/**
     * 定义一个倒计时的内部类
     * */
    @Override
    protected void onDestroy() {
    	// Cancelling stops onTick and onFinish from touching the button after the activity is
    	// gone.
    	time.cancel();
    	super.onDestroy();
    }

    /**
     * Inner, non-static class so its callbacks can reach mGetCodeBtn on the enclosing activity.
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
			// Re-disabled on every tick so the button stays locked for the whole countdown;
			// onFinish relabels it and makes it clickable again.
			mGetCodeBtn.setClickable(false);
			mGetCodeBtn.setText(millisUntilFinished /1000 + "秒后可重发");
		}
	}
    
    @Override
	protected void initFragment() {
		
	}

	@Override
	public boolean handleMessage(Message msg) {
		// what codes come from ContactUtil replies, except CONNECT_ERROR, which the submit methods
		// post themselves when no network is up.
		switch (msg.what) {
		// 注册成功
		case Constant.RIGIST_SUCCESS:
			@SuppressWarnings("unchecked")
			Map<String, Object> userInfo = (Map<String, Object>) msg.obj;
			afterRegister(userInfo);
			break;
		case Constant.EXECUTE_ERROR:
			// The shown text comes from the error payload through the inherited getMessage.
			Toast.makeText(this, getMessage(msg.obj), Toast.LENGTH_SHORT)  
			.show();
			
			break;
		case Constant.CONNECT_ERROR:
			Toast.makeText(this, "网络貌似开小差了~！", Toast.LENGTH_SHORT)  
			.show();
			break;
		case Constant.EXCEPTION_ERROR:
			Toast.makeText(this, "出异常了~！", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		// Runs for every code, including unknown ones; the isShowing check covers CONNECT_ERROR, which is
		// sent before the dialog was ever shown.
		if (dialog != null && dialog.isShowing()) {
            dialog.hide();
        }
		// Returning false lets Handler go on to its own handleMessage, which the plain Handler
		// built in onCreate leaves empty.
		return false;
	}
	/**
	 * 提交获取验证码
	 * @param userMobile
	 */
	private void submitGetVerifyCode(String userMobile){
		// 判断网络情况
        boolean wifiIsActive = NetworkDetector.wifiIsActive(this);
        boolean g3IsActive = NetworkDetector.G3IsActive(this);
        // With neither Wi-Fi nor 3G active, only CONNECT_ERROR is posted: no dialog, no request
        // and no countdown.
        if (!wifiIsActive && !g3IsActive) {
        	handler.sendEmptyMessage(Constant.CONNECT_ERROR);
        }else {
        	// 显示界面特效
    		dialog.show();
    		animation.start();
        	// With only mobile data up the request still goes out; the toast just warns that Wi-Fi
        	// is off.
        	if (!wifiIsActive)
                Toast.makeText(this, "wifi不可用", Toast.LENGTH_SHORT).show();
        	// 获取验证码
        	ContactUtil.getInstance().getVerifyCode(userMobile,
        			1, handler);
        	// The countdown starts only when the request is sent.
        	time.start();
        }
	}
	
	/**
	 * 提交第三方注册
	 */
	private void submitRegister(String userMobile, String password,
			String verifyCode) {
		// 判断网络情况
        boolean wifiIsActive = NetworkDetector.wifiIsActive(this);
        boolean g3IsActive = NetworkDetector.G3IsActive(this);
        // Same network gate as submitGetVerifyCode: with neither link up, nothing is sent and only
        // CONNECT_ERROR is posted.
        if (!wifiIsActive && !g3IsActive) {
        	handler.sendEmptyMessage(Constant.CONNECT_ERROR);
        }else {
        	dialog.show();
    		animation.start();
        	if (!wifiIsActive)
                Toast.makeText(this, "wifi不可用", Toast.LENGTH_SHORT).show();
        	// Platform gender codes map to display text: "m" becomes 男, "f" becomes 女, and any
        	// other value, including an empty string, becomes 未知.
        	String thirdSex = platform.getDb().getUserGender();
    		// 性别不详，男性 或者 女性
    		if(thirdSex.equals("m")){
    			thirdSex = "男";
    		}else if(thirdSex.equals("f")){
    			thirdSex = "女";
    		} else {
    			thirdSex = "未知";
    		}
    		// 平台名称
    		String thirdPlatName = platform.getName();
    		// 头像地址
    		String thirdImageUrl = platform.getDb().getUserIcon();
    		// 第三方的昵称
    		String thirdNikeName = platform.getDb().getUserName();
    		// 第三方登录的id
    		String thirdOpenId = platform.getDb().getUserId();
        	// 注册
        	ContactUtil.getInstance().thirdUserRegister(userMobile, password,
    				verifyCode, thirdPlatName, thirdOpenId, thirdNikeName, 
    				thirdImageUrl, thirdSex,handler);
        }
		
	}
	/**
	 * 注册成功后处理
	 * @param userInfo
	 */
	private void afterRegister(Map<String, Object> userInfo){ 
        // Both casts rely on the keys and types that the success message carries.
        UserInfoLine userInfoLine = (UserInfoLine) userInfo.get("userInfoLine");
        UserInfoBase userInfoBase = (UserInfoBase) userInfo .get("userInfoBase");
		// 保存到本地
	    saveUserInfoLineToLocal(userInfoLine);
	    // Both records are inserted; each save opens and closes the database on its own.
	    saveUserInfoBaseToLocal(userInfoBase);
	    // 缓存
	    CacheDataUtil.getInstance().setCurLineUser(userInfoLine, true);
	    // Both users are cached before setAlias runs and before the login flag is written.
	    CacheDataUtil.getInstance().setCurBaseUser(userInfoBase, true);
	    /* 设置别名 */
		CacheDataUtil.getInstance().setAlias(getApplicationContext());
	    // 保存登录状态
		SharedPreferencesHelper.setBoolean(ConstValue.IS_LOGIN, true);
		// 清除以缓存的钱台支付实体
		QTPayUtil.clear();
		// 调转到主页面
		Intent intent = new Intent();
		intent.setClass(ThirdSignupPage.this, MainActivity.class);
		startActivity(intent);
		// Finishing removes this page, so going back from MainActivity does not return to the
		// sign-up form.
		finish();
	}
	/**
	 * 保存用户信息到本地
	 * @param userLine
	 */
	private void saveUserInfoLineToLocal(UserInfoLine userLine){
		// 保存到本地
	    DataBaseService mBaseHelper = DataBaseService.getInstance();
	    // 打开数据库
	    mBaseHelper.OpenDb();
    	// Each save opens the database, inserts one record and closes it again.
    	mBaseHelper.insertUserInfoLine(userLine);
	    // 关闭数据库
	    mBaseHelper.CloseDb();
	}
	
	/**
	 * Same open-insert-close pattern as saveUserInfoLineToLocal, for the base record.
	 */
	private void saveUserInfoBaseToLocal(UserInfoBase userBase){
		// 保存到本地
	    DataBaseService mBaseHelper = DataBaseService.getInstance();
	    // 打开数据库
	    mBaseHelper.OpenDb();
    	mBaseHelper.insertUserInfoBase(userBase);
	    // 关闭数据库
	    mBaseHelper.CloseDb();
	}
	
	/** 
     * 显示提示框 
     * */  
    private void showHintDialog(String title, String msg){
		// One-button hint dialog; the "确定" button is given no listener of its own.
		new AlertDialog(this).builder()
	    .setTitle(title)
		.setMsg(msg)
		.setPositiveButton("确定", null)
		.show();
	}
}
