/*
 * Handles a balance recharge through the QT pay SDK as a chain of asynchronous steps. When
 * QTPayUtil.userToken is blank a user token is fetched, and afterGetQTToken configures the SDK
 * with it. A tap on the button converts the amount to fen and requests an order token under a
 * fresh outSn; afterGetQTOrderToken then calls getSettingConfig, whose success launches
 * CashierActivity through JumpTo. onActivityResult reports the cashier's outcome to the server
 * through qtResultNotify, and on pay_result 1 it returns RESULT_OK to the caller. The steps share
 * static QTPayUtil fields (userToken, orderToken, outSn, paymentType) and mTotalAmt.
 */
package com.telromex.kbzs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qfpay.sdk.activity.CashierActivity;
import com.qfpay.sdk.common.QTCallBack;
import com.qfpay.sdk.common.QTEnviroment;
import com.qfpay.sdk.entity.Good;
import com.qfpay.sdk.entity.QTHolder;
import com.telromex.kbzs.bean.OrderToken;
import com.telromex.kbzs.constant.Constant;
import com.telromex.kbzs.net.NetworkDetector;
import com.telromex.kbzs.util.CacheDataUtil;
import com.telromex.kbzs.util.ContactUtil;
import com.telromex.kbzs.util.QTPayUtil;
import com.telromex.kbzs.util.StringUtils;
import com.telromex.kbzs.widget.AlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AccountRechargeActivity extends BaseActivity {
	private EditText mRechargeView;
	private Button mRechargeBtn;
	/**
	 * Amount in fen, set on each button tap and read by JumpTo when it builds the cashier request.
	 */
	private Integer mTotalAmt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_recharge);
		// Setting inPutManager lets BaseActivity.onTouchEvent hide the keyboard when the user taps
		// outside the field.
		inPutManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		initDialog();
		initTitle();
		initContrls();
		initFragment();
	}

	@Override
	protected void initFragment() {
		//获取用户的QT Token
		if (!StringUtils.isNotBlank(QTPayUtil.userToken)) {
			getUserQTToken();
		}
	}

	private void initTitle() {
		ImageView mBackImage = (ImageView) findViewById(R.id.title_back_image);
		ImageView mOpImage = (ImageView) findViewById(R.id.title_op_image);
		TextView mTitleView = (TextView) findViewById(R.id.title_text_view);
		mOpImage.setVisibility(View.GONE);
		mTitleView.setText("充值");

		mBackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void initContrls() {
		mRechargeView = (EditText)findViewById(R.id.recharge_money_edit);
		mRechargeBtn = (Button)findViewById(R.id.recharge_btn);

		mRechargeView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// 最多保留两位小数,补全前导0,去掉多余的前导0
				if (arg0.toString().contains(".")
						&& arg0.length() - 1 - arg0.toString().indexOf(".") > 2) {
					// Cuts the text to two decimals, e.g. "12.345" has 3 digits after the dot at
					// index 2, so it becomes subSequence(0, 5) = "12.34"; setText re-enters this
					// watcher, which then leaves the text unchanged.
					arg0 = arg0.toString().subSequence(0,
							arg0.toString().indexOf(".") + 3);
					mRechargeView.setText(arg0);
					mRechargeView.setSelection(arg0.length());
				} else if (arg0.toString().trim().substring(0).equals(".")) {
					// A lone "." becomes "0." with the cursor placed after it.
					arg0 = "0" + arg0;
					mRechargeView.setText(arg0);
					mRechargeView.setSelection(2);
				} else if (arg0.toString().startsWith("0")
						&& arg0.toString().trim().length() > 1
						&& !arg0.toString().substring(1, 2).equals(".")) {
					// A leading 0 followed by anything but a dot is reduced to just "0", e.g. "05"
					// becomes "0", so the typed digit is dropped.
					mRechargeView.setText(arg0.subSequence(0, 1));
					mRechargeView.setSelection(1);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// The button is enabled only for a parsable amount of at least 0.01, e.g. "0.01"
				// enables it, while "0.00", "" and "." disable it.
				String strAmt = mRechargeView.getText().toString();
				if(StringUtils.isNotBlank(strAmt) && !strAmt.equalsIgnoreCase(".")){
					if (Float.parseFloat(strAmt) >= 0.01f) {
						mRechargeBtn.setEnabled(true);
					} else {
						mRechargeBtn.setEnabled(false);
					}
				} else {
					mRechargeBtn.setEnabled(false);
				}
			}
		});

		mRechargeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//QT Pay充值
				Float fTotalAmt = Float.parseFloat(mRechargeView.getText().toString());
				//把元的单位转换为分
				fTotalAmt = fTotalAmt*100;
				// Rounded to the nearest fen, e.g. 4.99 yuan becomes 499 fen.
				mTotalAmt = Math.round(fTotalAmt);
				// The token is requested again if it is still missing at tap time.
				if (!StringUtils.isNotBlank(QTPayUtil.userToken)) {
					getUserQTToken();
				}
				// If the token is still blank at this point, an alert is shown and no order is
				// placed.
				if (!StringUtils.isNotBlank(QTPayUtil.userToken)) {
					new AlertDialog(AccountRechargeActivity.this)
					.builder()
					.setTitle("提示")
					.setMsg("未获取到用户Token信息")
					.setPositiveButton("确定",null).show();
				} 
				else {
					getQTOrderToken(mTotalAmt);
				}
			}
		});
	}

	/**
	 * 获取用户的QT Token信息
	 */
	private void getUserQTToken(){
		if (!NetworkDetector.IsActive(AccountRechargeActivity.this)) {
			handler.sendEmptyMessage(Constant.CONNECT_ERROR);
		} else {
			dialog.show();
			animation.start();
			ContactUtil.getInstance().userQTToken_Async(CacheDataUtil.getInstance().getCurLineUser().getId(), handler);
		}
	}

	/**
	 * 获取Order Token
	 * @param totalAmt
	 */
	private void getQTOrderToken(final Integer totalAmt){
		if (!NetworkDetector.IsActive(AccountRechargeActivity.this)) {
			handler.sendEmptyMessage(Constant.CONNECT_ERROR);
		} else {
			dialog.show();
			animation.start();

			// Each order gets a new outSn, stored in QTPayUtil.outSn so that onActivityResult can
			// send it with the result notice.
			final String outSn = QTPayUtil.GenerateNonceStr();
			QTPayUtil.outSn = outSn;
			ContactUtil.getInstance().qtOrderToken(CacheDataUtil.getInstance().getCurLineUser().getId(), outSn, 2, totalAmt, handler);
		}
	}
	
	/**
	 * QT 获取配置参数
	 */
	public void getSettingConfig() {
		if (!NetworkDetector.IsActive(this)) {
			handler.sendEmptyMessage(Constant.CONNECT_ERROR);
		}
		dialog.show();
		animation.start();
		
		// Reads QTPayUtil.orderToken, so this must follow afterGetQTOrderToken.
		QTPayUtil
				.getQTPayCommon()
				.getSettingConfiguration(QTPayUtil.orderToken,
						new QTCallBack() {

							@Override
							public void onError(Map<String, String> errorInfo) {
								// On error the dialog is dismissed and the user can exit the
								// screen or retry, which calls this method again with the same
								// order token.
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
								new AlertDialog(AccountRechargeActivity.this)
										.builder()
										.setTitle("提示")
										.setMsg("获取请求参数失败")
										.setCancelable(false)
										.setPositiveButton("退出",
												new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														finish();
													}
												})
										.setNegativeButton("重试",
												new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														getSettingConfig();
													}
												}).show();
								Toast.makeText(AccountRechargeActivity.this, "请求配置参数失败", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onSuccess(Map<String, Object> dataMap) {
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
								// The returned map is kept as the payment types before the cashier
								// opens.
								QTPayUtil.paymentType = dataMap;
								JumpTo();
							}
						});
	}
	
	

	/**
	 * QT 涉及异步的支付结果通知
	 * @param outSn
	 * @param orderId
	 * @param qtCode
	 */
	private void qtResultNotify(String outSn,String orderId,Integer qtCode){
		// Posts the outSn, the cashier order id and a result code for the current user, and the
		// reply goes to handler.
		if (!NetworkDetector.IsActive(AccountRechargeActivity.this)) {
			handler.sendEmptyMessage(Constant.CONNECT_ERROR);
		} else {
			dialog.show();
			animation.start();
			// qt resultNotify
			ContactUtil.getInstance().qtResultNotify(CacheDataUtil.getInstance().getCurLineUser().getId(), outSn, orderId, qtCode, handler);
		}
	}

	/**
	 * GET_QT_TOKEN_SUCCESS carries the user token (String), GET_QT_ORDER_TOKEN_SUCCESS the order
	 * token (OrderToken). The loading dialog is hidden after every message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.EXECUTE_ERROR:
				Toast.makeText(AccountRechargeActivity.this, getMessage(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			case Constant.EXCEPTION_ERROR:
				Toast.makeText(AccountRechargeActivity.this, "出异常了~！", Toast.LENGTH_SHORT).show();
				break;
			case Constant.CONNECT_ERROR:
				Toast.makeText(AccountRechargeActivity.this, "网络貌似开小差了~！", Toast.LENGTH_SHORT).show();
				break;
			case Constant.GET_QT_TOKEN_SUCCESS:
				//获取QT Token
				String qtToken = (String)msg.obj;
				afterGetQTToken(qtToken);
				break;
			case Constant.GET_QT_ORDER_TOKEN_SUCCESS:
				//通知服务器,获取Order Token
				OrderToken qtOrderToken = (OrderToken)msg.obj;
				afterGetQTOrderToken(qtOrderToken);
				break;
			}
			
			if (dialog != null && dialog.isShowing()) {
				dialog.hide();
			}
		};
	};

	/**
	 * Stores the token in the static field that later taps check, then gives the SDK the token,
	 * the WORK environment and the app credentials that later SDK calls rely on.
	 */
	private void afterGetQTToken(String qtToken){
		QTPayUtil.userToken = qtToken;
		QTPayUtil.getQTPayCommon().setUserToken(qtToken);
		QTPayUtil.getQTPayCommon().setEnviroment(QTEnviroment.WORK);
		QTPayUtil
				.getQTPayCommon()
				.setAppInfo(
						"YOUR_QT_APP_CODE",
						"YOUR_QT_APP_KEY",
						"YOUR_WECHAT_APP_ID");
	}

	/**
	 * The order token goes both to QTPayUtil.orderToken, which getSettingConfig reads, and to the
	 * SDK, and the chain then moves on to the configuration step.
	 */
	private void afterGetQTOrderToken(OrderToken orderToken){
		QTPayUtil.orderToken = orderToken.getOrder_token();
		QTPayUtil.getQTPayCommon().setOutOrderToken(orderToken.getOrder_token());
		//获取配置参数
		getSettingConfig();
	}
	
	public void JumpTo() {
		List<Good> goods = new ArrayList<Good>();
		// The cart holds a single Good for the whole amount in fen.
		goods.add(new Good("余额充值", 1, mTotalAmt, "余额充值"));
		
		Intent intent = new Intent(this, CashierActivity.class);
		intent.putExtra("qt", new QTHolder(2, mTotalAmt, goods, null,QTPayUtil.mobile));
		// Request code 1 is the one onActivityResult handles.
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.qt_slide_in_from_bottom,
				R.anim.qt_slide_out_to_top);
	}

	/**
	 * 处理收银台返回的支付结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				// With RESULT_OK the cashier's data and extras are read without a null check.
				Bundle bundle = data.getExtras();
				int result = bundle.getInt("pay_result");
				String orderId = bundle.getString("order_id");
				// pay_result 1 notifies code 0 and closes with RESULT_OK, so
				// AccountBalanceActivity reloads the balance; pay_result 2 notifies -3 and stays;
				// any other value sends no notice.
				switch (result) {
				case 1:
					qtResultNotify(QTPayUtil.outSn, orderId, 0);
					Intent intent = new Intent();
					intent.setClass(AccountRechargeActivity.this, AccountBalanceActivity.class);
					setResult(RESULT_OK, intent);
					finish();
					
					break;
				case 2:
					qtResultNotify(QTPayUtil.outSn, orderId, -3);
					break;
				}
			} else if (resultCode == RESULT_CANCELED) {
				// When canceled, or when the cashier returns result code 3, no order id is
				// available, so an empty string is sent with code -2 or -1.
				qtResultNotify(QTPayUtil.outSn, "", -2);
			} else if (resultCode == 3) {
				qtResultNotify(QTPayUtil.outSn, "", -1);
			}
		}
		// super runs for every request code and result code.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
