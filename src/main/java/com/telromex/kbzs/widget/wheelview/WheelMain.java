/*
 * Uses three NumberPickers found in the given view as a year, month and day picker.
 * initDateTimePicker must run before getTime, because it looks up the pickers. It takes the year
 * range from the static START_YEAR and END_YEAR and converts the 0-based month to a wheel running
 * 1 to 12. It also hooks year and month changes to updateDays, so the day wheel's maximum follows
 * the length of the chosen month.
 */
package com.telromex.kbzs.widget.wheelview;

import android.view.View;
import android.widget.NumberPicker;

import com.telromex.kbzs.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker over the timepicker layout: year, month and day wheels.
 */
public class WheelMain {
	/**
	 * Static and shared by all instances; the setters affect only pickers initialised after they
	 * are called.
	 */
	private static int START_YEAR = 1900;
	private static int END_YEAR = 2100;

	private View view;
	private NumberPicker wv_year;
	private NumberPicker wv_month;
	private NumberPicker wv_day;
	public int screenheight;

	public WheelMain(View view) {
		this.view = view;
	}

	public static void setSTART_YEAR(int start_YEAR) {
		START_YEAR = start_YEAR;
	}

	public static void setEND_YEAR(int end_YEAR) {
		END_YEAR = end_YEAR;
	}

	/** month is 0-based, as in Calendar.MONTH */
	public void initDateTimePicker(int year, int month, int day) {
		wv_year = (NumberPicker) view.findViewById(R.id.year);
		wv_month = (NumberPicker) view.findViewById(R.id.month);
		wv_day = (NumberPicker) view.findViewById(R.id.day);

		wv_year.setMinValue(START_YEAR);
		wv_year.setMaxValue(END_YEAR);
		wv_year.setValue(year);
		wv_month.setMinValue(1);
		wv_month.setMaxValue(12);
		// Calendar month 0 becomes wheel value 1.
		wv_month.setValue(month + 1);
		wv_day.setMinValue(1);
		// The day range is set before the day, so the day wheel already has the real month length
		// as its maximum when the value arrives.
		updateDays();
		wv_day.setValue(day);

		// the number of days follows the chosen year and month
		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		wv_year.setOnValueChangedListener(listener);
		wv_month.setOnValueChangedListener(listener);
	}

	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// clear() drops the current time fields, and day 1 keeps set() from spilling into the next
		// month; February of a leap year then yields 29.
		calendar.clear();
		calendar.set(wv_year.getValue(), wv_month.getValue() - 1, 1);
		wv_day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/** yyyy-MM-dd */
	public String getTime() {
		// Locale.US keeps the digits ASCII, and the zero padding turns month 3 and day 7 into "03"
		// and "07".
		return String.format(Locale.US, "%04d-%02d-%02d", wv_year.getValue(), wv_month.getValue(), wv_day.getValue());
	}
}
