/*
 * A weekday header cell that draws its label centered in its bound with a shared Paint. Unlike
 * Cell, it has no date, no section and no selection state. hitTest answers whether a point falls
 * inside the bound.
 */
package com.telromex.kbzs.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class HeaderCell {
	private static final String TAG = "HeaderCell";
	protected Context context;
	
	protected Rect mBound = null;
	/**
	 * The default label, used when the no-argument constructor leaves it unchanged.
	 */
	protected String mWeekDay = "一";
	
	private int textColor = Color.WHITE;
	private int cellBgColor = Color.WHITE;
	
	protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG
			| Paint.SUBPIXEL_TEXT_FLAG);

	private float textSize;

	/**
	 * Leaves context and mBound null. draw and hitTest both read mBound, so a bound must be
	 * assigned through the protected field before either is called.
	 */
	public HeaderCell() {
	}
	
	public HeaderCell(Context context, String weekDay, Rect bound, float textSize, boolean bFakeBold) {
		this.mBound = bound;
		this.context = context;
		this.textSize = textSize;
		this.mWeekDay = weekDay;
		
		// Fake bold is set once on this cell's own Paint and stays on for every later draw.
		if(bFakeBold)
			mPaint.setFakeBoldText(true);
	}
	
	public HeaderCell(Context context, String weekDay, Rect bound, float textSize) {
		this(context, weekDay, bound, textSize, false);
	}

	protected void draw(Canvas canvas) {
		mPaint.setTextSize(textSize);
		mPaint.setColor(textColor);
		// Same centering as Cell: the left edge sits half the truncated width left of center, and
		// the middle of the text sits on the center.
		int x = (int) mPaint.measureText(mWeekDay) / 2;
		int y = (int) (-mPaint.ascent() - mPaint.descent()) / 2;
		
		canvas.drawText(mWeekDay, mBound.centerX() - x, mBound.centerY() + y,
					mPaint);
	}

	public boolean hitTest(int pX, int pY) {
		return mBound.contains(pX, pY);
	}

	public int getTextColor() {
		return textColor;
	}
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	public int getCellBgColor() {
		return cellBgColor;
	}
	public void setCellBgColor(int cellBgColor) {
		this.cellBgColor = cellBgColor;
	} 
}
