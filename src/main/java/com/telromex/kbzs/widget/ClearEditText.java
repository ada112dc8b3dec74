/*
 * Adds a tap-to-clear icon to an EditText, held in the right compound-drawable slot. The
 * constructor keeps the icon in mClearDrawable. A TextWatcher puts it into the right slot or
 * removes it as text appears or disappears, and it runs the optional callback on every change.
 * onTouchEvent treats an ACTION_UP inside that slot as a clear request. Clearing goes through
 * setText(""), so the watcher then hides the icon and fires the callback again.
 */
package com.telromex.kbzs.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.telromex.kbzs.R;

/**
 * EditText with a clear icon on the right while it holds text; tapping the icon empties it.
 * The TextChangedCallBack runs on every text change.
 */
public class ClearEditText extends EditText {
	private Drawable mClearDrawable;
	private TextChangedCallBack mTextChangedCallBack;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// the layout's drawableRight, or the default clear icon
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.drawable.search_clear_selector);
		}
		// setCompoundDrawables draws a drawable with its own bounds, so the bounds are fixed once
		// here at the intrinsic size; without them the icon would have no size.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		setClearIconVisible(length() > 0);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setClearIconVisible(s.length() > 0);
				if (mTextChangedCallBack != null) {
					mTextChangedCallBack.callback();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The right slot is null while the field is empty, so taps near the right edge clear the
		// text only while the icon is shown.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// a tap inside the icon's column clears the text
			boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
					&& event.getX() < (getWidth() - getPaddingRight());
			if (touchable) {
				setText("");
			}
		}
		// The event always reaches EditText as well, so focus and cursor placement still happen
		// after a clear.
		return super.onTouchEvent(event);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable right = visible ? mClearDrawable : null;
		// The other three slots are passed back unchanged, so only the right-hand icon toggles.
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

	public void setTextChangedCallBack(TextChangedCallBack textChangedCallBack) {
		this.mTextChangedCallBack = textChangedCallBack;
	}

	public interface TextChangedCallBack {
		void callback();
	}
}
