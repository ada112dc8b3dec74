/*
 * Stand-in for the android-viewbadger BadgeView UI library, which no registry here serves: a small
 * text badge drawn on top of a target view. The constructor wraps the target in a FrameLayout (it
 * takes the target's place and LayoutParams in the parent) and adds the badge over it; a second
 * badge on the same target joins that FrameLayout. The badge starts hidden.
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_CENTER = 5;

	private final GradientDrawable background = new GradientDrawable();

	public BadgeView(Context context, View target) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		background.setCornerRadius(10 * density);
		background.setColor(Color.RED);
		setBackground(background);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setGravity(Gravity.CENTER);
		setMinWidth((int) (20 * density));
		setPadding((int) (6 * density), 0, (int) (6 * density), 0);
		setVisibility(GONE);

		ViewGroup parent = (ViewGroup) target.getParent();
		Container container;
		if (parent instanceof Container) {
			container = (Container) parent;
		} else {
			container = new Container(context);
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams params = target.getLayoutParams();
			parent.removeView(target);
			container.addView(target, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			parent.addView(container, index, params);
		}
		container.addView(this, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, (int) (20 * density), Gravity.TOP | Gravity.RIGHT));
	}

	/** One of the POSITION_* constants. */
	public void setBadgePosition(int position) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		if (position == POSITION_TOP_LEFT) {
			params.gravity = Gravity.TOP | Gravity.LEFT;
		} else if (position == POSITION_CENTER) {
			params.gravity = Gravity.CENTER;
		} else {
			params.gravity = Gravity.TOP | Gravity.RIGHT;
		}
		setLayoutParams(params);
	}

	public void setBadgeBackgroundColor(int color) {
		background.setColor(color);
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}

	/** The FrameLayout a badge puts in its target's place. */
	private static class Container extends FrameLayout {
		Container(Context context) {
			super(context);
		}
	}
}
