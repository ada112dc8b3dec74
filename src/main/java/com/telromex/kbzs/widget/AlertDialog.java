/*
 * Wraps a Dialog inflated from view_alertdialog in a chained builder. builder() must run before
 * any setter, because it creates the dialog and caches the views. The title and message become
 * visible only through their setters. The button setters record their use in showPosBtn and
 * showNegBtn, and show() turns those flags into the button layout. setButton and showButtons are
 * static package-level helpers that DingdfOrderDialog also calls, so a change to either alters
 * both dialogs.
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
 * Message dialog in builder style: call builder() first, then the setters, then show().
 * A button click runs its listener (may be null) and then dismisses the dialog.
 */
public class AlertDialog {
	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private TextView txt_msg;
	private Button btn_neg;
	private Button btn_pos;
	private ImageView img_line;
	/**
	 * Set only by the button setters and read only in show(); when both stay false, showButtons
	 * makes neither button visible.
	 */
	private boolean showPosBtn = false;
	private boolean showNegBtn = false;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
		LinearLayout lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_msg = (TextView) view.findViewById(R.id.txt_msg);
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		img_line = (ImageView) view.findViewById(R.id.img_line);

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		// 85% of the screen width
		int width = context.getResources().getDisplayMetrics().widthPixels;
		// On a 1080 px wide screen the box is (int) (1080 * 0.85) = 918 px wide, and its height
		// wraps its content.
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (width * 0.85), LayoutParams.WRAP_CONTENT));
		return this;
	}

	public AlertDialog setTitle(String title) {
		txt_title.setText(title);
		// The view is made visible whenever this runs, even for an empty string.
		txt_title.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		txt_msg.setText(msg);
		txt_msg.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		showPosBtn = true;
		// The click handler is attached at once, but whether the button is visible is decided only
		// in show().
		setButton(dialog, btn_pos, text, listener);
		return this;
	}

	public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		showNegBtn = true;
		setButton(dialog, btn_neg, text, listener);
		return this;
	}

	public void show() {
		// The layout depends on both flags together, so it is applied at show time; this lets the
		// two button setters be called in either order.
		showButtons(btn_pos, btn_neg, img_line, showPosBtn, showNegBtn);
		dialog.show();
	}

	/** The button runs the listener, if any, then dismisses the dialog. Shared with DingdfOrderDialog. */
	static void setButton(final Dialog dialog, Button button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, so it executes while the dialog is still
				// showing.
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
	}

	/** Two buttons share the bottom row with a divider; a single one takes the whole row. */
	static void showButtons(Button btn_pos, Button btn_neg, ImageView img_line, boolean showPosBtn, boolean showNegBtn) {
		// With both buttons, the positive one takes the right-hand background, the negative one
		// the left-hand background, and the divider appears. With only one button, that button
		// gets the single background and the divider's visibility is left as the layout set it.
		if (showPosBtn && showNegBtn) {
			btn_pos.setVisibility(View.VISIBLE);
			btn_pos.setBackgroundResource(R.drawable.alertdialog_right_selector);
			btn_neg.setVisibility(View.VISIBLE);
			btn_neg.setBackgroundResource(R.drawable.alertdialog_left_selector);
			img_line.setVisibility(View.VISIBLE);
		} else if (showPosBtn) {
			btn_pos.setVisibility(View.VISIBLE);
			btn_pos.setBackgroundResource(R.drawable.alertdialog_single_selector);
		} else if (showNegBtn) {
			btn_neg.setVisibility(View.VISIBLE);
			btn_neg.setBackgroundResource(R.drawable.alertdialog_single_selector);
		}
	}
}
