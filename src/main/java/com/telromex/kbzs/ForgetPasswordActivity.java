/*
 * Lets a user reset a forgotten password by phone, first asking for a verification code and then
 * sending the phone, code and new password. Both requests check the network, show the inherited
 * loading dialog and pass the shared handler to ContactUtil. Replies come back as messages on that
 * handler, which sends success to afterRetrievePassword and errors to toasts, then hides the
 * dialog. On success the returned user records are stored locally and cached, the login flag is
 * set and MainActivity opens. TimeCount locks the code button for 60 seconds after each code
 * request, and onDestroy cancels it.
 */
package com.telromex.kbzs;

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
import com.telromex.kbzs.util.CheckUtil;
import com.telromex.kbzs.util.ContactUtil;
import com.telromex.kbzs.util.DataBaseService;
import com.telromex.kbzs.util.QTPayUtil;
import com.telromex.kbzs.util.SharedPreferencesHelper;
import com.telromex.kbzs.widget.AlertDialog;

import java.util.Map;

/**
 * 找回密码
 */
public class ForgetPasswordActivity extends BaseActivity {

    private EditText mPhoneEdit;
    private EditText mVerifyCodeEdit;
    private EditText mPasswordEdit;
    private Button mGetCodeBtn;
    private Button mConfirmBtn;

    /**
     * Both are copied from the inputs on every confirm click and passed straight to
     * submitRetrievePassword; nothing else in the class reads them.
     */
    private String mPhoneName;
    private String mPassword;

    /**
     * The single countdown is created in initContrls, started after each code request and
     * cancelled in onDestroy.
     */
    private TimeCount time;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        // inPutManager, dialog and animation are inherited fields; this method only assigns the
        // first.
        inPutManager=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // The dialog must exist before either button can be used, because both submit methods call
        // dialog.show().
        this.initDialog();
        this.initTitle();
        this.initContrls();
    }

    @Override
    protected void initFragment() {
    }

    private void initTitle() {
        ImageView mBackImage = (ImageView) findViewById(R.id.title_back_image);
        ImageView mOpImage = (ImageView) findViewById(R.id.title_op_image);
        TextView mTitleView = (TextView) findViewById(R.id.title_text_view);

        mOpImage.setVisibility(View.GONE);
        mTitleView.setText("找回密码");

        mBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initContrls(){
        // The total is 60000 ms with a tick every 1000 ms, so the button label counts down in
        // whole seconds for about one minute.
        time = new TimeCount(60000, 1000);

        mPhoneEdit = (EditText)findViewById(R.id.forgetpsw_phone_edit);
        mVerifyCodeEdit = (EditText)findViewById(R.id.forgetpsw_code_edit);
        mPasswordEdit = (EditText)findViewById(R.id.forgetpsw_passwd_edit);
        mGetCodeBtn = (Button)findViewById(R.id.forgetpsw_code_btn);
        mConfirmBtn = (Button)findViewById(R.id.forgetpsw_submit_btn);

        mGetCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String telephone = mPhoneEdit.getText().toString();
                // Empty is checked before format, so an empty field gets its own hint. The
                // countdown starts only when CheckUtil.isMobileNO also passes and the request is sent.
                if(telephone.isEmpty()){
                    showHintDialog("提示","请填写手机号码");
                }else if(!CheckUtil.isMobileNO(telephone)){
                    showHintDialog("提示","无效的电话号码");
                }else{
                    submitGetVerifyCode(telephone);
                }
            }
        });

        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in the order phone, code, password, so only the first empty field is
                // reported; the phone format is not checked on this path.
                String mVerifyCode = mVerifyCodeEdit.getText().toString();
                mPhoneName = mPhoneEdit.getText().toString();
                mPassword = mPasswordEdit.getText().toString();

                // isEmpty means a field holding only spaces still passes.
                if(mPhoneName.isEmpty()){
                    showHintDialog("提示","请填写手机号码");
                }else if(mVerifyCode.isEmpty()){
                    showHintDialog("提示","验证码不能为空");
                }else if(mPassword.isEmpty()){
                    showHintDialog("提示","密码不能为空");
                }else {
                    submitRetrievePassword(mPhoneName,mPassword,mVerifyCode);
                }
            }
        });
        
    }

    /**
     * 提交get verify code请求
     * @param telephone
     */
    private void submitGetVerifyCode(String telephone){
        // A request goes out if either wifi or the G3 check is active; with only G3 active the
        // user gets a toast and the request still proceeds.
        boolean wifi = NetworkDetector.wifiIsActive(this);
        boolean g3 = NetworkDetector.G3IsActive(this);
        if(wifi || g3){
            dialog.show();
            animation.start();
            if(!wifi){
                Toast.makeText(this,"wifi不可用",Toast.LENGTH_SHORT).show();
            }
            // The integer argument is passed as given, and the reply arrives later on handler
            // rather than as a return value.
            ContactUtil.getInstance().getVerifyCode(telephone,1,handler);
            // The timer starts as soon as the request is sent, not when a reply arrives, so the
            // button stays locked even if the request then fails.
            time.start();
        }else{
            // No network: CONNECT_ERROR goes through the same handler, so the toast and the loading-dialog
            // cleanup share one path.
            handler.sendEmptyMessage(Constant.CONNECT_ERROR);
        }
    }


    /**
     * 提交retrieve password请求
     * @param telephone
     * @param newpsw
     */
    private void submitRetrievePassword(String telephone,String newpsw,String verifyCode){
        boolean wifi = NetworkDetector.wifiIsActive(this);
        boolean g3 = NetworkDetector.G3IsActive(this);
        if(wifi || g3){
            dialog.show();
            animation.start();
            if(!wifi){
                Toast.makeText(this,"wifi不可用",Toast.LENGTH_SHORT).show();
            }
            // No countdown starts here; only the verification-code request locks a button.
            ContactUtil.getInstance().retrievePassword(telephone,newpsw, verifyCode, handler);
        }else{
            handler.sendEmptyMessage(Constant.CONNECT_ERROR);
        }
    }

    /**
     * 处理重置密码请求后的返回结果
     * @param userInfo
     */
    private void afterRetrievePassword(Map<String,Object> userInfo){
        // Expects the success message's map to hold both keys; if either is absent, the getId or
        // getUserInfoBaseId call below throws.
        UserInfoLine userInfoLine = (UserInfoLine) userInfo.get("userInfoLine");
        UserInfoBase userInfoBase = (UserInfoBase) userInfo.get("userInfoBase");
        //本地存储用户信息
        DataBaseService dataBaseHelper = DataBaseService.getInstance();
        dataBaseHelper.OpenDb();
        // A row is inserted only when none exists with this id, so an existing local row is left
        // unchanged.
        UserInfoLine mpUserInfoLine = dataBaseHelper.findUserInfoLineById(userInfoLine.getId());
        if (mpUserInfoLine == null) {
            dataBaseHelper.insertUserInfoLine(userInfoLine);
        }
        UserInfoBase mpUserInfoBase = dataBaseHelper.findUserInfoBaseById(userInfoBase.getUserInfoBaseId());
        if (mpUserInfoBase == null) {
            // mpUserInfoBase ends up as either the stored row or the insert result, and that
            // object is cached below. The line user cached below is always the server object, even
            // when a local row already existed.
            mpUserInfoBase = dataBaseHelper.insertUserInfoBase(userInfoBase);
        }
        // The database is closed before caching, so nothing below reads from it.
        dataBaseHelper.CloseDb();
        //缓存用户信息
        CacheDataUtil.getInstance().setCurLineUser(userInfoLine,true);
        CacheDataUtil.getInstance().setCurBaseUser(mpUserInfoBase, true);
        //设置用户别名
        CacheDataUtil.getInstance().setAlias(getApplicationContext());
        //保存状态
        SharedPreferencesHelper.setBoolean(ConstValue.IS_LOGIN, true);
        QTPayUtil.clear();
        //转跳MainActivity
        Intent intent = new Intent();
        intent.setClass(ForgetPasswordActivity.this, MainActivity.class);
        // This activity is not finished, so it stays on the back stack beneath MainActivity.
        ForgetPasswordActivity.this.startActivity(intent);
    }

    /**
     * 提醒框
     * @param title
     * @param msg
     */
    private void showHintDialog(String title,String msg){
        // Passing null as the positive button listener gives the dialog no click action of its
        // own.
        new AlertDialog(this).builder().setTitle(title)
                .setMsg(msg)
                .setPositiveButton("确定", null).show();
    }

    /**
     * The handler is built without a Looper while the activity is constructed, so it uses the
     * creating thread's looper. That lets handleMessage touch views and show toasts.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Map<String,Object> userInfo;
            // RETRIEVE_PSD_SUCCESS carries the reset result map, and CONNECT_ERROR is posted locally.
            // The error codes show a toast, and every code then hides the loading dialog.
            switch (msg.what){
                case Constant.RETRIEVE_PSD_SUCCESS:
                    userInfo =(Map<String,Object>) msg.obj;
                    afterRetrievePassword(userInfo);
                    break;

                case Constant.CONNECT_ERROR:
                    Toast.makeText(ForgetPasswordActivity.this,"网络貌似开小差了~！",Toast.LENGTH_SHORT).show();
                    break;
                case Constant.EXCEPTION_ERROR:
                    Toast.makeText(ForgetPasswordActivity.this,getMessage(msg.obj),Toast.LENGTH_SHORT).show();
                    break;
                case Constant.EXECUTE_ERROR:
                    // This branch calls toString on msg.obj, so EXECUTE_ERROR must be sent with a
                    // non-null obj.
                    Toast.makeText(ForgetPasswordActivity.this,msg.obj.toString(),Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            //隐藏loading动画
            if(dialog!=null){
                if(dialog.isShowing())
                    dialog.hide();
            }
        }
    };

    //内部类，用于管理Button上的60s回调，以及显示
    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from updating the button after the activity is
        // gone.
        time.cancel();
        super.onDestroy();
    }

    /**
     * TimeCount is a non-static inner class so its callbacks can reach mGetCodeBtn directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            mGetCodeBtn.setText("重新获取验证码");
            mGetCodeBtn.setClickable(true);
        }
        @Override
        public void onTick(long millisUntilFinished){//计时过程显示

            // The button is disabled again on every tick, then re-enabled only in onFinish.
            mGetCodeBtn.setClickable(false);
            // Integer division drops the fraction; for example, 45500 ms left shows 45.
            mGetCodeBtn.setText(millisUntilFinished /1000+"秒后可重发");
        }
    }
}
