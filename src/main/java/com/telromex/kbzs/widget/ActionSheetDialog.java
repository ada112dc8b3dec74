/*
 * Builds a dialog anchored to the bottom of the screen that lists text rows above a cancel row.
 * builder() must run first, because it creates the Dialog and finds the content container that
 * every other method uses. addSheetItem only queues entries in sheetItemList. show() turns the
 * whole queue into TextViews and then shows the dialog. Each row's click handler captures its
 * SheetItem and its 1-based position, runs the callback and dismisses the dialog.
 */
package com.telromex.kbzs.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telromex.kbzs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet of items plus a cancel row. Items show in insertion order; a tap runs the item's
 * listener with its 1-based index and dismisses the sheet.
 */
public class ActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_content;
	/**
	 * Queued by addSheetItem and read in order by setSheetItems, so the entry at list index i
	 * reaches the callback as position i + 1.
	 */
	private List<SheetItem> sheetItemList = new ArrayList<SheetItem>();

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		// A null parent means the root's XML layout params are not applied, which is why the width
		// is forced with setMinimumWidth below.
		View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
		// full screen width
		view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
		lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
		TextView txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// The dialog exists only after this line, so setCancelable or setCanceledOnTouchOutside
		// called before builder() throw a NullPointerException.
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		// Together with the full-width minimum, the sheet fills the bottom edge of the screen.
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
		sheetItemList.add(new SheetItem(strItem, color, listener));
		return this;
	}

	private void setSheetItems() {
		int size = sheetItemList.size();
		// A fixed 45dp row height in pixels; at density 2.0 each row is 90 px tall.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45,
				context.getResources().getDisplayMetrics());
		// The loop counts from 1 so that index matches the value handed to onClick, and get(i - 1)
		// maps it back to the list.
		for (int i = 1; i <= size; i++) {
			final int index = i;
			final SheetItem sheetItem = sheetItemList.get(i - 1);
			TextView textView = new TextView(context);
			textView.setText(sheetItem.name);
			textView.setTextSize(18);
			textView.setGravity(Gravity.CENTER);
			// rounded corners only on the outer edges of the group
			if (size == 1) {
				textView.setBackgroundResource(R.drawable.actionsheet_single_selector);
			} else if (i == 1) {
				textView.setBackgroundResource(R.drawable.actionsheet_top_selector);
			} else if (i == size) {
				textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
			} else {
				textView.setBackgroundResource(R.drawable.actionsheet_middle_selector);
			}
			textView.setTextColor(context.getResources().getColor(
					sheetItem.color == SheetItemColor.Red ? R.color.actionsheet_red : R.color.actionsheet_blue));
			textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null listener is allowed: the row still dismisses the sheet.
					if (sheetItem.itemClickListener != null) {
						sheetItem.itemClickListener.onClick(index);
					}
					dialog.dismiss();
				}
			});
			lLayout_content.addView(textView);
		}
	}

	public void show() {
		// Row views are built only here, from the whole list, so the queued items appear only once
		// show() runs.
		setSheetItems();
		dialog.show();
	}

	/**
	 * which is the 1-based position of the tapped row in insertion order.
	 */
	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private static class SheetItem {
		String name;
		OnSheetItemClickListener itemClickListener;
		SheetItemColor color;

		SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
			this.name = name;
			this.color = color;
			this.itemClickListener = itemClickListener;
		}
	}

	public enum SheetItemColor {
		Blue, Red
	}
}
