package com.telromex.kbzs.indicator.indicator.slidebar;

import android.view.View;

/**
 * Scroller
 * 
 */
public interface ScrollBar {

    /**
     * onPageScrolled
     * 
     * @param position
     *            scroll position
     * @param rate
     *            rate of offset
     * @param rateWidth
     *            pixel of offset
     */
    void onPageScrolled(int position, float rate, int rateWidth);

    /**
     * get height
     * 
     * @param height
     *            default height
     */
    int getHeight(int height);

    /**
     * get width
     * 
     * @param width
     *            default width
     */
    int getWidth(int width);

    /**
     * get sliding view
     */
    View getSlideView();

    /**
     * Gravity
     */
    Gravity getGravity();

    /**
     * Placement of the slide view relative to the tabs. LayoutBar uses BOTTOM unless another value
     * is given.
     */
    enum Gravity {
        /**
         * top
         */
        TOP,
        /**
         * top float
         */
        TOP_FLOAT,
        /**
         * bottom
         */
        BOTTOM,
        /**
         * bottom float
         */
        BOTTOM_FLOAT,
        /**
         * centent
         */
        CENTENT,
        /**
         * centent background
         */
        CENTENT_BACKGROUND
    }

}
