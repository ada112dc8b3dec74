/*
 * Holds one weekly outpatient slot of a doctor as two text values; nothing here checks them
 * against the listed day or section values.
 */
package com.telromex.kbzs.bean;

import java.io.Serializable;

/**
 * One outpatient section of a doctor: weekDay is a WeekDayEnum value (日..六), timeSection contains 上午/下午/晚上/全天.
 */
public class DoctorOutpatientTime implements Serializable {

	private static final long serialVersionUID = 8093358161750251247L;

	private String weekDay;

	private String timeSection;

	public String getWeekDay() {
		return weekDay;
	}

	public String getTimeSection() {
		return timeSection;
	}
}
