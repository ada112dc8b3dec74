/*
 * Provides a slide bar whose view is inflated once, at construction, from a layout resource. Its
 * size comes from the inflated root's layout params, and the caller's default is used wherever
 * those are not positive. It ignores scroll progress, so the host alone positions the view.
 */
package com.telromex.kbzs.indicator.indicator.slidebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Layout bar
 *
 */
public class LayoutBar implements ScrollBar {

    protected Context context;
    protected View view;
    protected int layoutId;
    protected ScrollBar.Gravity gravity;
    protected int height;
    protected int width;

    /**
     * Places the bar at the bottom when no gravity is given.
     */
    public LayoutBar(Context context, int layoutId) {
        this(context, layoutId, Gravity.BOTTOM);
    }

    public LayoutBar(Context context, int layoutId, Gravity gravity) {
        this.context = context;
        this.layoutId = layoutId;
        // Inflating against a throwaway LinearLayout with attachToRoot false lets the root's width
        // and height attributes become LayoutParams without attaching the view, so
        // getLayoutParams() below is not null.
        this.view = LayoutInflater.from(context).inflate(layoutId, new LinearLayout(context), false);
        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative, so those layouts fall back to the
        // caller's default.
        this.height = view.getLayoutParams().height;
        this.width = view.getLayoutParams().width;
        this.gravity = gravity;
    }

    /**
     * Intentionally empty: the inflated view does not change with the page offset.
     */
    @Override
    public void onPageScrolled(int position, float rate, int rateWidth) {

    }

    @Override
    public int getHeight(int defaultValue) {
        // A layout height of wrap_content (-2) with default 12 returns 12, and an explicit 8
        // returns 8.
        return height > 0 ? height : defaultValue;
    }

    @Override
    public int getWidth(int defaultValue) {
        return width > 0 ? width : defaultValue;
    }

    @Override
    public View getSlideView() {
        return view;
    }

    @Override
    public Gravity getGravity() {
        return gravity;
    }
}
