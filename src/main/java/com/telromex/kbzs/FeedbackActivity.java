/*
 * Lets the signed-in user type feedback and submit it through ContactUtil.addFeedback, tagged
 * "kbzs" with the current user's id. The title's right-hand image acts as the submit button, and
 * empty text only shows an alert. A progress dialog is shown while the request runs, and handler
 * reports the result and hides it. On success a confirmation dialog appears whose OK button closes
 * the screen.
 */
package com.telromex.kbzs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telromex.kbzs.constant.Constant;
import com.telromex.kbzs.net.NetworkDetector;
import com.telromex.kbzs.util.CacheDataUtil;
import com.telromex.kbzs.util.ContactUtil;
import com.telromex.kbzs.util.StringUtils;
import com.telromex.kbzs.widget.AlertDialog;

/**
 * 意见建议
 */
public class FeedbackActivity extends BaseActivity {

	private EditText mFeedbackInfoEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		// initDialog runs first; submitFeedbackInfo and the handler later use dialog and
		// animation.
		initDialog();
		initTitle();
		initFragment();
		initCtrls();
	}

	@Override
	public void initFragment() {

	}

	/**
	 * 初始化通用标题
	 */
	private void initTitle() {
		ImageView mBackImage = (ImageView) findViewById(R.id.title_back_image);
		ImageView mOpImage = (ImageView) findViewById(R.id.title_op_image);
		TextView mTitleView = (TextView) findViewById(R.id.title_text_view);
		mTitleView.setText("意见反馈");
		// The title action image is reused here as the submit button.
		mOpImage.setImageResource(R.drawable.submit_icon);

		mBackImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		mOpImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String feedbackInfo = mFeedbackInfoEdit.getText().toString();
				// With empty text nothing is sent; only an alert with a single OK button appears.
				if (StringUtils.isEmpty(feedbackInfo)) {
					new AlertDialog(FeedbackActivity.this).builder()
							.setTitle("提示").setMsg("请填写反馈信息")
							.setPositiveButton("确定", null).show();
				} else {
					submitFeedbackInfo(feedbackInfo);
				}
			}
		});
	}

	private void initCtrls() {
		// find control ids
		mFeedbackInfoEdit = (EditText) findViewById(R.id.feedback_info_edit);

	}

	private void submitFeedbackInfo(String content) {
		boolean wifiAvailable = NetworkDetector.wifiIsActive(this);
		boolean g3Available = NetworkDetector.G3IsActive(this);
		// With no network the dialog is never shown, and CONNECT_ERROR goes straight to the
		// handler.
		if (!wifiAvailable && !g3Available) {
			handler.sendEmptyMessage(Constant.CONNECT_ERROR);
		} else {
			// Shown before the request, so the handler can hide it when any reply arrives.
			dialog.show();
			animation.start();
			if (!wifiAvailable) {
				Toast.makeText(this, "wifi不可用", Toast.LENGTH_SHORT).show();
			}
			// The user id comes from the cached current user, so a user must be signed in before
			// submitting.
			ContactUtil.getInstance().addFeedback(CacheDataUtil.getInstance()
					.getCurLineUser().getId(), "kbzs", content, handler);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The negative codes match those used by the doctor list.
			case Constant.ADD_FEEDBACK_SUCCESS:
				// Shows the thank-you dialog; the activity stays open until it is confirmed.
				afterSubmitFeedBack();
				break;
			case Constant.CONNECT_ERROR:
				Toast.makeText(FeedbackActivity.this, "网络貌似开小差了~！",
						Toast.LENGTH_SHORT).show();
				break;
			case Constant.EXCEPTION_ERROR:
				Toast.makeText(FeedbackActivity.this, "出异常了~！",
						Toast.LENGTH_SHORT).show();
				break;
			case Constant.EXECUTE_ERROR:
				Toast.makeText(FeedbackActivity.this, getMessage(msg.obj),
						Toast.LENGTH_SHORT).show();
				break;
			}
			// Runs after every message, including CONNECT_ERROR where the dialog was never shown, hence the
			// isShowing check.
			if (dialog != null && dialog.isShowing()) {
				dialog.hide();
			}
		}
	};
	
	/**
	 * 提交意见建议成功后事件处理
	 * @Title: afterSubmitFeedBack
	 * @return void 
	 */
	private void afterSubmitFeedBack(){
		// Confirming with OK closes the feedback screen, so the typed text is not kept for another
		// submit.
		new AlertDialog(FeedbackActivity.this).builder().setTitle("提示")
				.setMsg("您的建议已提交，非常感谢您对我们产品的支持")
				.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}).show();
	}
}
