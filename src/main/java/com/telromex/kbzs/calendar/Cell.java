/*
 * A calendar day cell that holds its date, its screen rectangle and section and selection flags,
 * and paints itself in one of three looks. A plain cell shows only the day number. A cell with a
 * section shows a background for the AM, PM or other section, with the number on top. A selected
 * cell shows the select background with the selected section's label in white. Callers set the
 * flags and section keys, then call draw, which reads them fresh each time; hitTest and
 * getValueString serve taps and the selected value.
 */
package com.telromex.kbzs.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.telromex.kbzs.R;
import com.telromex.kbzs.constant.TimeSectionEnum;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Cell {
	private static final String TAG = "Cell";
	protected Context context;
	
	/**
	 * Stored as the caller's Rect reference, so later changes to that Rect move where the cell
	 * draws and what hitTest accepts.
	 */
	protected Rect mBound = null;
	protected int mYear = 2000;
	protected int mMonth = 1;
	protected int mDay = 1;
	
	private int textColor = Color.GRAY;
	private int cellBgColor = Color.WHITE;
	private boolean bValid = false;
	private boolean bHaveSection = false;
	private boolean bSelected = false;
	
	/**
	 * Both section fields hold TimeSectionEnum section keys and start at the AM key. selectSection
	 * picks the label drawn when selected; haveSection picks the background when not selected.
	 */
	private int selectSection=  TimeSectionEnum.SECTION_AM.getSectionKey();
	private int haveSection = TimeSectionEnum.SECTION_AM.getSectionKey();
	
	protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG
			| Paint.SUBPIXEL_TEXT_FLAG);

	private float textSize;

	public Cell(Context context, int year, int month, int day, Rect bound, float textSize, boolean bValid) {
		this.mYear = year;
		this.mMonth = month;
		this.mDay = day;
		this.mBound = bound;
		this.context = context;
		this.textSize = textSize;
		this.bValid = bValid;
	}

	/**
	 * bHaveSection is tested before bSelected, so a cell with bSelected true but bHaveSection
	 * false still draws as a plain number.
	 */
	protected void draw(Canvas canvas) {
		if(!bHaveSection){
			mPaint.setTextSize(textSize);
			mPaint.setColor(textColor);
			// Centers the text. x is the width truncated to int, then halved: width 21.6 gives
			// 21/2 = 10. Ascent is negative, so ascent -30 and descent 8 give y = 11, which puts
			// the middle of the text on the center.
			int x = (int) mPaint.measureText(String.valueOf(mDay)) / 2;
			int y = (int) (-mPaint.ascent() - mPaint.descent()) / 2;
			
			canvas.drawText(String.valueOf(mDay), mBound.centerX() - x, mBound.centerY() + y,
						mPaint);
		}else if(!bSelected){
			if(haveSection == TimeSectionEnum.SECTION_AM.getSectionKey()){
				Drawable drawable = context.getResources().getDrawable(R.drawable.calendar_item_bg_am);
				drawable.setBounds(mBound);
				drawable.draw(canvas);
			}
			else if(haveSection == TimeSectionEnum.SECTION_PM.getSectionKey()){
				Drawable drawable = context.getResources().getDrawable(R.drawable.calendar_item_bg_pm);
				drawable.setBounds(mBound);
				drawable.draw(canvas);
			}
			else{
				Drawable drawable = context.getResources().getDrawable(R.drawable.calendar_item_bg_all);
				drawable.setBounds(mBound);
				drawable.draw(canvas);
			}
			
			// The text is drawn after the background so that it lands on top of it.
			mPaint.setTextSize(textSize);
			mPaint.setColor(textColor);
			// Same centering as the plain branch.
			int x = (int) mPaint.measureText(String.valueOf(mDay)) / 2;
			int y = (int) (-mPaint.ascent() - mPaint.descent()) / 2;
			
			canvas.drawText(String.valueOf(mDay), mBound.centerX() - x, mBound.centerY() + y,
					mPaint);
		}else{
			Drawable drawable = context.getResources().getDrawable(R.drawable.calendar_item_bg_select);
			drawable.setBounds(mBound);
			drawable.draw(canvas);
			// The selected look replaces the day number with the section label.
			String strSectionValue = TimeSectionEnum.getSectionValue(selectSection);
			
			mPaint.setTextSize(textSize);
			// mPaint is shared by every branch. Each branch sets color and size before measuring,
			// so the white set here does not carry into the next draw.
			mPaint.setColor(Color.WHITE);
			int x = (int) mPaint.measureText(String.valueOf(strSectionValue)) / 2;
			int y = (int) (-mPaint.ascent() - mPaint.descent()) / 2;
			
			canvas.drawText(String.valueOf(strSectionValue), mBound.centerX() - x, mBound.centerY() + y,
					mPaint);
		}
	}

	public int getDay(){
		return mDay;
	}
	
	/**
	 * Rect.contains counts the left and top edges but not the right and bottom ones. Two cells
	 * that share an edge therefore never both claim the same point.
	 */
	public boolean hitTest(int pX, int pY) {
		return mBound.contains(pX, pY);
	}

	public Rect getBound() {
		return mBound;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Day 5 with bound (0,0,40,40) gives "5(Rect(0, 0 - 40, 40))".
		sb.append(String.valueOf(mDay)).append("(").append(mBound.toString()).append(")");
		return sb.toString();
	}
	
	/**
	 * Returns null unless selected. Otherwise returns "yyyy-MM-dd:" plus the label of
	 * selectSection, the same label the selected cell draws.
	 */
	public String getValueString(){
		if(!bSelected){
			return null;
		}
		
		SimpleDateFormat simpledateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// This Date constructor takes the year minus 1900 and a zero-based month, so mMonth
		// is read as zero-based. Year 2015 becomes 115.
		Date d=new Date(mYear-1900, mMonth, mDay);
		
		String strSelVal = null;
		// The AM key is matched directly. Every other key is resolved through getSectionValue.
		if(selectSection==TimeSectionEnum.SECTION_AM.getSectionKey())
			strSelVal = simpledateFormat.format(d) + ":" +TimeSectionEnum.SECTION_AM.getSectionValue();
		else
			strSelVal =  simpledateFormat.format(d) + ":" +TimeSectionEnum.getSectionValue(selectSection);
		
		return strSelVal;
	}
	
	public boolean isbHaveSection() {
		return bHaveSection;
	}

	/**
	 * Takes effect only on the next draw; nothing here redraws the cell.
	 */
	public void setbHaveSection(boolean bHaveSection) {
		this.bHaveSection = bHaveSection;
	}
	
	public boolean isbSelected() {
		return bSelected;
	}
	
	public void setbSelected(boolean bSelected) {
		this.bSelected = bSelected;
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
	public boolean isbValid() {
		return bValid;
	}
	public void setbValid(boolean bValid) {
		this.bValid = bValid;
	}

	public int getSelectSection() {
		return selectSection;
	}

	public void setSelectSection(int selectSection) {
		this.selectSection = selectSection;
	}

	public int getHaveSection() {
		return haveSection;
	}

	public void setHaveSection(int haveSection) {
		this.haveSection = haveSection;
	} 
}
