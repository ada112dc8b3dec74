/*
 * Stand-in for the qfpay cashier (billing) SDK, which no registry here serves: the cashier screen.
 * It shows nothing and takes no money: it finishes at once with RESULT_OK and extras pay_result
 * (int, 1 paid, 2 not paid) and order_id (String). It answers not paid unless a test called
 * setNextResultPaid(true) first.
 */
package com.qfpay.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CashierActivity extends Activity {
	private static boolean nextResultPaid;

	/** Test hook: the next cashier answers paid; reset after that one use. */
	public static void setNextResultPaid(boolean paid) {
		nextResultPaid = paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", nextResultPaid ? 1 : 2);
		data.putExtra("order_id", "qt" + System.currentTimeMillis());
		nextResultPaid = false;
		setResult(RESULT_OK, data);
		finish();
	}
}
