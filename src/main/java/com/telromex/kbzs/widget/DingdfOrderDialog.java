/*
 * Builds a confirmation dialog that fills fixed text rows with labelled values and offers positive
 * and negative buttons. builder() inflates view_dingdfdialog, creates the dialog with the same
 * style and 85% width as AlertDialog, and caches the text views; the value setters therefore must
 * come after it. Button wiring and the final button layout reuse AlertDialog's static setButton
 * and showButtons, so both dialogs share the run-listener-then-dismiss behaviour and the same
 * button backgrounds.
 */
package com.telromex.kbzs.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telromex.kbzs.R;

/**
 * Order confirmation dialog (doctor, time, cost, balance, amount to pay), builder style like AlertDialog.
 */
public class DingdfOrderDialog {
	private Context context;
	private Dialog dialog;
	private TextView doctorText;
	private TextView timeText;
	private TextView consumeText;
	private TextView balanceText;
	private TextView payText;
	private Button btn_neg;
	private Button btn_pos;
	private ImageView img_line;
	private boolean showPosBtn = false;
	private boolean showNegBtn = false;

	public DingdfOrderDialog(Context context) {
		this.context = context;
	}

	public DingdfOrderDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_dingdfdialog, null);
		LinearLayout bg = (LinearLayout) view.findViewById(R.id.d_dingdf_order_bg);
		doctorText = (TextView) view.findViewById(R.id.d_dingdf_order_doctor_text);
		timeText = (TextView) view.findViewById(R.id.d_dingdf_order_time_text);
		consumeText = (TextView) view.findViewById(R.id.d_dingdf_order_consume_text);
		balanceText = (TextView) view.findViewById(R.id.d_dingdf_order_balance_text);
		payText = (TextView) view.findViewById(R.id.d_dingdf_order_pay_text);
		btn_neg = (Button) view.findViewById(R.id.d_btn_neg);
		btn_pos = (Button) view.findViewById(R.id.d_btn_pos);
		img_line = (ImageView) view.findViewById(R.id.d_img_line);

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		int width = context.getResources().getDisplayMetrics().widthPixels;
		// A 720 px wide screen gives a 612 px wide dialog.
		bg.setLayoutParams(new FrameLayout.LayoutParams((int) (width * 0.85), LayoutParams.WRAP_CONTENT));
		return this;
	}

	public DingdfOrderDialog setDoctorName(String name) {
		// A null name shows the label with nothing after it.
		doctorText.setText("医生：" + (name == null ? "" : name));
		return this;
	}

	public DingdfOrderDialog setSectionTime(String time) {
		timeText.setText("时间：" + (time == null ? "" : time));
		return this;
	}

	/**
	 * The boxed Float accepts null, and money() turns null into 0.
	 */
	public DingdfOrderDialog setConsume(Float consume) {
		consumeText.setText("费用：" + money(consume));
		return this;
	}

	public DingdfOrderDialog setBalanceAmt(Float balance) {
		balanceText.setText("余额：" + money(balance));
		return this;
	}

	public DingdfOrderDialog setPayAmt(Float pay) {
		payText.setText("还需支付：" + money(pay));
		return this;
	}

	private static String money(Float value) {
		// Two decimals after the currency sign: 12.5f gives "￥12.50" and null gives "￥0.00".
		// Without a Locale argument, the decimal separator follows the device's default locale.
		return String.format("￥%.2f", value == null ? 0F : value);
	}

	public DingdfOrderDialog setPositiveButton(String text, View.OnClickListener listener) {
		showPosBtn = true;
		// Also marks the button for display when show() runs.
		AlertDialog.setButton(dialog, btn_pos, text, listener);
		return this;
	}

	public DingdfOrderDialog setNegativeButton(String text, View.OnClickListener listener) {
		showNegBtn = true;
		AlertDialog.setButton(dialog, btn_neg, text, listener);
		return this;
	}

	public void show() {
		// The visibility and backgrounds are settled before the dialog appears.
		AlertDialog.showButtons(btn_pos, btn_neg, img_line, showPosBtn, showNegBtn);
		dialog.show();
	}
}
