/*
 * Draws a day picker inside an ImageView: a weekday header row and five rows of seven day cells
 * starting at the week that holds the day after the chosen date, where that day and the next 27
 * are selectable. initCalendarView sizes cells from the view's width and then builds the header,
 * the cells and the section marks, and onLayout reruns it whenever the layout changes. The
 * MonthDisplayHelper field is shared state that initCells steps between months; getYear and
 * getMonth read it afterwards. Touches on section-marked cells go to the OnCellTouchListener, and
 * getSelectString reports the first selected cell.
 */
package com.telromex.kbzs.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.MonthDisplayHelper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telromex.kbzs.R;
import com.telromex.kbzs.constant.WeekDayEnum;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Map;

public class CalendarView extends ImageView {

	
	public static final int PREVIOUS_MOUNT = -1;  //前一个
	public static final int CURRENT_MOUNT = 0;  //当前月
	public static final int NEXT_MOUNT = 1;    //下一个
	
	private static final String TAG = "CalendarView";
	private Context context;
	private MonthDisplayHelper mHelper;
	
	
	private Calendar mRightNow = null;  //当前日期所在的日历对象
	
	/**
	 * Five week rows of seven days; the draw, touch, selection and section code walks every entry,
	 * so it relies on initCells having filled the grid first.
	 */
	private Cell[][] mCells = new Cell[5][7];

	/**
	 * Sunday to Saturday, in the order of the weekDays labels in initHeader.
	 */
	private HeaderCell[] mHeaderCells = new HeaderCell[7];
	
	
	//星期 -> 标记，用于标记某个星期几的日子
	private Map<String,Integer> sectionMap;
	
	
	/**
	 * Each view keeps its own sizes; initParameters computes them from this view's width.
	 */
	private   int WEEK_TOP_MARGIN = 0,WEEK_LEFT_MARGIN = 0; //周头的边距
	private   int CELL_MARGIN_TOP = 0,CELL_MARGIN_LEFT = 0;//周body的边距
	/**
	 * Defaults in pixels, used until initParameters finds a positive view width and recomputes
	 * them.
	 */
	private   int CELL_WIDTH = 90, CELL_HEIGH = 90;//Cell行高和宽
	private   float CELL_TEXT_SIZE = 30;//行的字体大小
	
	/**
	 * Gaps in pixels between columns (COLUMN_LINE) and between rows (ROW_LINE).
	 */
	private   int COLUMN_LINE = 10,ROW_LINE =10;  //行与行、周与周之间间距
	

	private OnCellTouchListener  mOnCellTouchListener = null;

	/**
	 * Only stores the context, which onDraw uses for resources; the grid is built later by
	 * initCalendarView, either called directly or from onLayout.
	 */
	public CalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void initCalendarView() {
		initCalendarView(Calendar.getInstance());
	}

	/** Builds the calendar as on the given day. */
	public void initCalendarView(Calendar rightNow) {
		mRightNow = rightNow;
		// The helper starts at the given date's month and uses that calendar's first day of week.
		// The steps below must run in this order because the header and cells use the sizes from
		// initParameters, and the section marks need the cells.
		mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR),mRightNow.get(Calendar.MONTH),mRightNow.getFirstDayOfWeek());
		 
		initParameters();
		initHeader();
		initCells();	
		initCellSections();
	}

	private void initParameters() {
				ImageSize imageSize = getImageViewSize();
				if(imageSize.width > 0){
					// Seven columns share the width minus six gaps, and the height is 70% of the
					// width; e.g. width 1080 gives (1080 - 60) / 7 = 145 and round(101.5) = 102.
					int columnWith = (imageSize.width - COLUMN_LINE * 6) / 7;
					CELL_WIDTH = columnWith;
					CELL_HEIGH = Math.round(CELL_WIDTH * 0.7f);
					
				}
				
				// When no height is known, the layout params are set in place to six rows (header
				// plus five weeks) and seven gaps; e.g. 102 * 6 + 70 = 682.
				if(imageSize.height <= 0){
					ViewGroup.LayoutParams params = getLayoutParams();
					params.height = CELL_HEIGH * 6 + ROW_LINE * 7;
				}
				// Day rows start below the header row and one gap; e.g. 102 + 0 + 10 = 112.
				CELL_MARGIN_TOP = CELL_HEIGH + WEEK_TOP_MARGIN + ROW_LINE;
	}
	
	public void initHeader(){
		String[] weekDays = {"日","一","二","三","四","五","六"};
		
		Rect bound = new Rect(WEEK_LEFT_MARGIN, WEEK_TOP_MARGIN, CELL_WIDTH +WEEK_LEFT_MARGIN, CELL_HEIGH + WEEK_TOP_MARGIN);
		
		for(int day=0;day<mHeaderCells.length;day++){
			// Each cell gets its own copy because offset moves bound in place.
			mHeaderCells[day] = new HeaderCell(getContext(),weekDays[day] ,new Rect(bound), CELL_TEXT_SIZE);
			bound.offset(CELL_WIDTH + COLUMN_LINE, 0);  //右移一个单元格
		}
	}
	
	/**
	 * Fills a 5 x 7 table of year, month, day, owning month and selectable flag, first from
	 * tomorrow's month and then from the following month, and turns it into positioned cells that
	 * replace every earlier cell.
	 */
	private void initCells(){
		
		 final int TOTAL_WEEK = 5 ; //表示：显示的总周数（5周）
		 final int MONTH_WEEK = 6 ; //表示 日历周日历总周
		
		int startWeek =0,endWeek =0; 
		int startDay = 0,endDay =0;
		  // get the current date
        Calendar today = (Calendar) mRightNow.clone();
        
        today.add(Calendar.DATE, 1);  //明天开始
        // If tomorrow is already in the next month the helper moves there, so the rows below are
        // read from tomorrow's month; this change stays in mHelper.
        if(today.get(Calendar.MONTH) != mHelper.getMonth()){  //明天已是下月
        	mHelper.nextMonth();
        }
        //先取得周
        startWeek = today.get(Calendar.WEEK_OF_MONTH) ;
        
        // E.g. startWeek 3 gives 3 + 5 = 8, which is not below 6, so endWeek is 6 and at most four
        // rows (2 to 5) come from this month.
        if((startWeek + TOTAL_WEEK) < MONTH_WEEK){
        	endWeek = startWeek + TOTAL_WEEK;
        }else{
  		  	endWeek = MONTH_WEEK;
        }
        
        //再取得具体的日
        startDay = today.get(Calendar.DAY_OF_MONTH);
        //27天之后的结束日
        today.add(Calendar.DATE, 27);
        // The range runs 27 days past tomorrow, and endDay keeps only its day of month.
        endDay = today.get(Calendar.DAY_OF_MONTH);
		
		
		final class _calendar {  
			public int year;     //存储 年
			public int month;    //存储 月
			public int day;     //存储 一个月的某一天
			public int whichMonth = 0;  //标记是上、下、当前月多少月
			public boolean inValid = false;  //记录是否在可选范围内
			
			public _calendar(int y, int m, int d,int which,boolean bFlag) {  
				this.year = y;  
				this.month=m;  
				this.day=d;  
				this.whichMonth = which;
				this.inValid = bFlag;
			}  
	    } 
	    _calendar[][] tmp = new _calendar[TOTAL_WEEK][7];
		int nIndex = 0;
		int nHaveNextMonthWeeks = 0;
		boolean bEndDayInNextMonth = false;
		
		// A range that stays inside one month has exactly 27 between its ends; e.g. start 5 in a
		// 31-day month ends on day 1 of the next month, 1 - 5 = -26, so the end lies in the next
		// month.
		if(endDay - startDay!=27){
			bEndDayInNextMonth = true;
		}
		
		int nCurYear = mHelper.getYear();
		int nCurMonth = mHelper.getMonth();
		// Stepping back, forward twice and back once records the previous and next months with
		// their years, with the helper wrapping across year ends, and leaves it on the current
		// month.
		mHelper.previousMonth();
		int nPreMonth = mHelper.getMonth();
		int nPreYear = mHelper.getYear();
		
		mHelper.nextMonth();
		mHelper.nextMonth();
		int nNextMonth = mHelper.getMonth();
		int nNextYear = mHelper.getYear();
		
		mHelper.previousMonth(); //这样分别记录当前、上月、下月的 月与年；
		
		for(int row =startWeek -1;row<endWeek && nIndex <TOTAL_WEEK;row++){
			  final int[] week = mHelper.getDigitsForRow(row);  //得到某一周，7个int值
			  boolean bHaveNextMonthDay = false;
			  for(int i=0;i<week.length;i++){
				  if(mHelper.isWithinCurrentMonth(row,i)){  //是在本月
					// Current-month days from tomorrow onward are selectable; the upper limit
					// endDay applies only when the range ends in this month.
					if(week[i] >= startDay && (bEndDayInNextMonth || week[i] <= endDay)){ //从明天到结束日的需要做选择项
						tmp[nIndex][i] = new _calendar(nCurYear,nCurMonth,week[i],CURRENT_MOUNT,true);
					  }else{
						 tmp[nIndex][i] = new _calendar(nCurYear,nCurMonth,week[i],CURRENT_MOUNT,false);
					  }
				  }else{  //不属于这个月,逐周逐天下填
					  // Out-of-month days in the month's first row are the previous month's; in later
					  // rows they are the next month's.
					  if(row == 0){
						   tmp[nIndex][i] = new _calendar(nPreYear,nPreMonth,week[i],PREVIOUS_MOUNT,false);
					  }else{
						 // Next-month days in a trailing row are selectable only when the range
						 // runs into the next month and they fall on or before endDay.
						 if(bEndDayInNextMonth && week[i] <= endDay){ //如果结束日期在下一月
							 tmp[nIndex][i] = new _calendar(nNextYear,nNextMonth,week[i],NEXT_MOUNT,true);
						 }else{
							 tmp[nIndex][i] = new _calendar(nNextYear,nNextMonth,week[i],NEXT_MOUNT,false); //下个月初次录入的数据
						 }
						 bHaveNextMonthDay =true;
					  }
				  }
			  }
			 // A row that already shows next-month days matches an early row of the next month, so
			 // this count lets the second loop skip those rows instead of repeating them.
			 if(bHaveNextMonthDay){
				 nHaveNextMonthWeeks++;
			 }
			 
			 nIndex++;
		}
		
		
		
		// Fewer than five rows came from this month, so the rest are taken from the next month's
		// rows; the helper is moved back afterwards so getYear and getMonth still see the month
		// used above.
		if(nIndex < TOTAL_WEEK){
			mHelper.nextMonth();
			for(int row = nHaveNextMonthWeeks;row<MONTH_WEEK && nIndex <TOTAL_WEEK;row++){
				 final int[] week = mHelper.getDigitsForRow(row);  //得到下月的某一周
				 for(int i=0;i<week.length;i++){
					 if(week[i] <= endDay){  //必须得在
						 tmp[nIndex][i] = new _calendar(nNextYear,nNextMonth,week[i],NEXT_MOUNT,true);
					 }else{
						 tmp[nIndex][i] = new _calendar(nNextYear,nNextMonth,week[i],NEXT_MOUNT,false); //下个月初次录入的数据
					 } 
				 }
				 nIndex++;
			}
		   mHelper.previousMonth();
		}
		
		//填充日历
		  Rect bound = new Rect(CELL_MARGIN_LEFT, CELL_MARGIN_TOP, CELL_WIDTH + CELL_MARGIN_LEFT, CELL_HEIGH + CELL_MARGIN_TOP);
			
			
		  // Selectable days become plain Cells; the other days become GrayCell if they belong to
		  // the previous month and LTGrayCell otherwise, each with its own copy of the moving
		  // bound.
		  for(int week =0;week<mCells.length;week++){
			   for(int day=0;day<mCells[week].length;day++){
				   if(tmp[week][day].inValid){
					   mCells[week][day] = new Cell(getContext(), tmp[week][day].year,tmp[week][day].month,tmp[week][day].day,  new Rect(bound), CELL_TEXT_SIZE,true);
				   }else{
					   if(tmp[week][day].whichMonth ==PREVIOUS_MOUNT){
						   mCells[week][day] = new GrayCell(getContext(), tmp[week][day].year,tmp[week][day].month,tmp[week][day].day,  new Rect(bound), CELL_TEXT_SIZE,false);	   
					   }else{
						   mCells[week][day] = new LTGrayCell(getContext(), tmp[week][day].year,tmp[week][day].month,tmp[week][day].day,  new Rect(bound), CELL_TEXT_SIZE,false);
					   }
				   }
				   bound.offset(CELL_WIDTH + COLUMN_LINE, 0);  //右移一个单元格
			   }
			  bound.offset(0, CELL_HEIGH + ROW_LINE);  //下移一行
			  // Back to the first column after the row has moved down.
			  bound.left = CELL_MARGIN_LEFT;
			  bound.right = CELL_MARGIN_LEFT + CELL_WIDTH;
		 }
		
	}
	
	
	//正常显示区域
	private class RedCell extends Cell{
		
		public RedCell(Context context, int year,int month,int day, Rect rect,float textSize,boolean valid) {
			super(context, year,month,day, rect, textSize,valid);
			setTextColor(0xdddd0000);
		}
	}	
	
	
	//之前月份显示区域
	private class GrayCell extends Cell{
		/**
		 * Used in initCells for non-selectable days of the previous month.
		 */
		public GrayCell(Context context, int year,int month,int day, Rect rect,float textSize,boolean valid) {
			super(context, year,month,day, rect, textSize,valid);
			setTextColor(0xffcccccc);
			setCellBgColor(0xff888888);
		}
	}
	
	//之后月份显示区域
	private class LTGrayCell extends Cell{

		/**
		 * Used for non-selectable days of the current and next months; its colours match GrayCell,
		 * so the two look the same.
		 */
		public LTGrayCell(Context context, int year,int month,int day, Rect rect,float textSize,boolean valid) {

			super(context, year,month,day, rect, textSize,valid);
			setTextColor(0xffcccccc);
			setCellBgColor(0xff888888);
		}
	}

	
	/**
	 * Only selectable cells in the column for each weekday get the mark, and their selection is
	 * cleared; with a null map nothing changes, and marks set earlier are never removed here.
	 */
	private void initCellSections(){
		if(sectionMap != null){
			for(Map.Entry<String, Integer> entry :sectionMap.entrySet()){
				  String dayValue = entry.getKey();   //星期几
				 
				  int sectionKey = entry.getValue();
				// The returned key is used directly as a column index into each week row.
				int dayKey = WeekDayEnum.getWeekKey(dayValue);
				
				for(int week =0;week<mCells.length;week++){
					  if(mCells[week][dayKey].isbValid()){
						  mCells[week][dayKey].setHaveSection(sectionKey);
						  mCells[week][dayKey].setbHaveSection(true);
						  mCells[week][dayKey].setbSelected(false);
					  }
				  }
			}
		}
	}
	

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
			 Log.d(TAG, "left="+left);
			// A changed layout rebuilds the whole grid from the current time, replacing any date
			// passed to initCalendarView and dropping the cells' selection state.
			if (changed) {
				initCalendarView();
			}
		super.onLayout(changed, left, top, right, bottom);
	}

	public void goToday(){
		 Calendar cal = Calendar.getInstance(); 
		 // The two-argument helper starts weeks on Sunday. The cells are rebuilt and the section
		 // marks from setSectionMap applied to them again.
		 mHelper = new MonthDisplayHelper(cal.get(Calendar.YEAR),  cal.get(Calendar.MONTH));
		  initCells();
		  initCellSections();
		 invalidate(); 
	}
	
	
	
	
	public Map<String, Integer> getSectionMap() {
		return sectionMap;
	}

	/**
	 * The new marks go onto the current cells and the view is redrawn; cells marked under an
	 * earlier map keep those marks until the grid is rebuilt.
	 */
	public void setSectionMap(Map<String, Integer> sectionMap) {
		this.sectionMap = sectionMap;
		initCellSections();
		invalidate(); 
	}

	//取消其他天的选中状态
	public void changeSelectCell(Cell selectSel){
		
		 // Only cells with a section mark are cleared, and selectSel itself is left as it is, so
		 // setting its selected state is up to the caller.
		 for(Cell[] list:mCells){
			for(Cell sel:list){
				if(sel != selectSel){
					if(sel.isbHaveSection()){
						if(sel != selectSel){
							sel.setbSelected(false);   //清空所有的部分，只剩一个选中的！
						}
					}
				}
			}
		 }
	}


	/**
	 * Months are zero-based as in Calendar; these read the helper, which initCells may have moved
	 * to the next month when tomorrow falls there.
	 */
	public int getYear(){
		return mHelper.getYear();
	}
	
	public int getMonth(){
		return mHelper.getMonth();
	}
	
	/**
	 * Returns the stored Calendar object itself; it stays null until initCalendarView runs.
	 */
	public Calendar getDate(){
		return  mRightNow;
	}
	
	
	//返回选中的时间
	public String getSelectString(){
		 // Scans rows top to bottom and columns left to right and returns the first selected
		 // cell's value, or null when no cell is selected.
		 for(Cell[] list:mCells){
			for(Cell sel:list){
				if(sel.isbSelected()){
					return sel.getValueString();
				}
			}
		 }
		 return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event action, not only a tap, reaches the listener for each marked cell under the
		// touch point; the return value still comes from ImageView's own handling.
		if(mOnCellTouchListener!=null){
			for(Cell[] list:mCells){
				for(Cell cell:list){
					if(cell.hitTest((int)event.getX(), (int)event.getY()) && cell.isbHaveSection()){
						 mOnCellTouchListener.onTouch(cell);
					}
				}
			}
		}
		return super.onTouchEvent(event);
	}

	public void setOnCellTouchListener(
			OnCellTouchListener onCellTouchListener) {
		mOnCellTouchListener = onCellTouchListener;
	}
	
	public static interface OnCellTouchListener{
		public void onTouch(Cell cell);
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//首行背景色
		Rect mBound = new Rect(WEEK_LEFT_MARGIN, WEEK_TOP_MARGIN, CELL_WIDTH * 7 + COLUMN_LINE *6, CELL_HEIGH + WEEK_TOP_MARGIN);
		 // The header background spans seven cells and six gaps, e.g. 145 * 7 + 60 = 1075 pixels;
		 // the drawable is loaded on every draw.
		 Drawable selectDrawable = this.context.getResources().getDrawable(R.color.customgray_d);
		 selectDrawable.setBounds(mBound);
		 selectDrawable.draw(canvas);
		 
		for(HeaderCell cell:mHeaderCells){
			cell.draw(canvas);
		}
		
		for(Cell[] list:mCells){
			for(Cell cell:list){
				cell.draw(canvas);
			}
		}
		
	}
	
	//尝试获取ImageView的最大宽高
	private ImageSize getImageViewSize() {
        // Width falls back from the laid-out width (skipped for WRAP_CONTENT) to the layout param,
        // then the ImageView's maximum width, then the screen width. Height has no screen
        // fallback, so it can stay at zero or below, which makes initParameters set the layout
        // height.
        ImageSize imageSize = new ImageSize();
        final DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        final ViewGroup.LayoutParams param = this.getLayoutParams();
        int width = param.width == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : getWidth(); // Get actual image width
        if (width <= 0) width = param.width; // Get layout width parameter
        if (width <= 0)
            width = getImageViewFieldValue(this, "mMaxWidth"); // Check for max width
        if (width <= 0) width = displayMetrics.widthPixels;
        int height = param.height == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : getHeight(); // Get actual image height
        if (height <= 0) height = param.height; // Get layout height parameter
        if (height <= 0)
            height = getImageViewFieldValue(this, "mMaxHeight"); // Check for max height
        imageSize.width = width;
        imageSize.height = height;
        return imageSize;
    }
	
	//反射机制
	 private static int getImageViewFieldValue(Object object, String fieldName) {
	        // Any failure reading the field, or a value that is not positive or equals
	        // Integer.MAX_VALUE, yields 0, which the caller treats as unknown.
	        int value = 0;
	        try {
	            Field field = ImageView.class.getDeclaredField(fieldName);
	            field.setAccessible(true);
	            int fieldValue = (Integer) field.get(object);
	            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
	                value = fieldValue;
	                Log.e("TAG", value + "");
	            }
	        } catch (Exception e) {
	        }
	        return value;
	    }
	private class ImageSize {
        int width;
        int height;
    }
}
