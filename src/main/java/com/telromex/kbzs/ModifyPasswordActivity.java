/*
 * Changes the signed-in user's password. Both fields must be non-empty; then the register name of
 * CacheDataUtil's current line user, the old password and the new one go to ContactUtil. handler
 * receives the outcome. On MODIFY_PSD_SUCCESS the new password is written to the cached line user,
 * and to DataBaseService if that user has a row, before the screen closes.
 */
package com.telromex.kbzs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telromex.kbzs.bean.UserInfoLine;
import com.telromex.kbzs.constant.Constant;
import com.telromex.kbzs.net.NetworkDetector;
import com.telromex.kbzs.util.CacheDataUtil;
import com.telromex.kbzs.util.ContactUtil;
import com.telromex.kbzs.util.DataBaseService;
import com.telromex.kbzs.widget.AlertDialog;

public class ModifyPasswordActivity extends BaseActivity {
	private Button mConfirmBtn;
	private EditText mOldPswEdit,mNewPswEdit;
	/**
	 * Holds the submitted new password until the success reply arrives, so edits made to the field
	 * after submitting do not change what gets stored.
	 */
	private String mNewPsw;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		inPutManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		initDialog();
		initTitle();
		initContrls();
	}
	
	private void initTitle(){
		ImageView mBackImage = (ImageView)findViewById(R.id.title_back_image);
		ImageView mOpImage = (ImageView) findViewById(R.id.title_op_image);
		TextView mTitleView = (TextView)findViewById(R.id.title_text_view);
		
		// This screen has no action icon; the title bar only offers back.
		mOpImage.setVisibility(View.GONE);
		mTitleView.setText("修改密码");
		
		mBackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void initFragment(){
	}
	
	private void initContrls(){
		mOldPswEdit = (EditText)findViewById(R.id.modifypsw_oldpsw_edit);
		mNewPswEdit = (EditText)findViewById(R.id.modifypsw_newpsw_edit);
		
		mConfirmBtn = (Button) findViewById(R.id.modifypsw_submit_btn);
		mConfirmBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String oldPsw = mOldPswEdit.getText().toString();
				mNewPsw = mNewPswEdit.getText().toString();
				
				// The old password is checked first, so when both fields are empty only that alert
				// appears.
				if(oldPsw.isEmpty()){
					new AlertDialog(ModifyPasswordActivity.this).builder().setTitle("提示").setMsg("旧密码不能为空")
					.setPositiveButton("确定", null).show();
				}else if(mNewPsw.isEmpty()){
					new AlertDialog(ModifyPasswordActivity.this).builder().setTitle("提示").setMsg("密码不能为空")
					.setPositiveButton("确定", null).show();
				}else{
					submitModifyPassword(CacheDataUtil.getInstance().getCurLineUser().getRegisterName(),oldPsw,mNewPsw);
				}
			}
		});
	}
	/**
	 * Every reply ends by hiding the progress dialog, whatever its code.
	 */
	private Handler handler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what) {
            case Constant.CONNECT_ERROR:
            	Toast.makeText(ModifyPasswordActivity.this, "网络貌似开小差了~！",Toast.LENGTH_SHORT).show();
            break;
            case Constant.EXCEPTION_ERROR:
				Toast.makeText(ModifyPasswordActivity.this, getMessage(msg.obj),
						Toast.LENGTH_SHORT).show();
            break;
            case Constant.EXECUTE_ERROR:
	           Toast.makeText(ModifyPasswordActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
            break;
            case Constant.MODIFY_PSD_SUCCESS:
				Toast.makeText(ModifyPasswordActivity.this, "密码修改成功",
						Toast.LENGTH_SHORT).show();
				afterModifyPassword(mNewPsw);
            break;
            default:
                break;  
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.hide();
            }
        }  
    };
    
	private void submitModifyPassword(String registerName,String oldpsw,String newpsw){
		boolean wifiIsActive = NetworkDetector.wifiIsActive(this);
		boolean g3IsActive = NetworkDetector.G3IsActive(this);
		
		// With neither Wi-Fi nor 3G active, CONNECT_ERROR is reported through handler and nothing
		// is sent.
		if(!wifiIsActive && !g3IsActive){
        	handler.sendEmptyMessage(Constant.CONNECT_ERROR);
		}else{
        	dialog.show();
        	// Mobile data alone only triggers a notice; the request still goes out.
        	if(!wifiIsActive){
        		Toast.makeText(this, "wifi不可用", Toast.LENGTH_SHORT).show();
        	}
        		
        	ContactUtil.getInstance().modifyPassword(registerName,oldpsw,newpsw,handler);
    	}
	}
	
	/**
	 * Runs only after the server has confirmed the change, keeping the cached user and the
	 * database in step with it.
	 */
	private void afterModifyPassword(String newPsw){
		UserInfoLine userInfoLine = CacheDataUtil.getInstance().getCurLineUser();
		userInfoLine.setPassword(newPsw);
		
		DataBaseService dataBaseHelper = DataBaseService.getInstance();
		dataBaseHelper.OpenDb();
		// The row is updated only if it already exists; no row is inserted for an unknown id.
		if(dataBaseHelper.findUserInfoLineById(userInfoLine.getId())!=null){
			dataBaseHelper.updateUserInfoLine(userInfoLine);
		}
		dataBaseHelper.CloseDb();
		
		finish();
	}
}
