/*
 * Pairs weekday keys 0 (Sunday) to 6 (Saturday) with one-character labels. Static lookups work in
 * both directions by scanning every constant.
 */
package com.telromex.kbzs.constant;

public enum WeekDayEnum {
	WEEK_SUN(0, "日"), //周日
	WEEK_MON(1, "一"), //周一
	WEEK_TUES(2, "二"), //周二
	WEEK_WEB(3, "三"), //周三
	WEEK_THU(4, "四"), //周四
	WEEK_FRI(5, "五"), //周五
	WEEK_SAT(6, "六"); //周六
	
	private int weekKey;
	private String weekValue;
	
	private WeekDayEnum(int weekKey, String weekValue){
		this.weekKey = weekKey;
		this.weekValue = weekValue;
	}
	
	/**
	 * Returns null for any key outside 0 to 6.
	 */
	public static String getWeekValue(int weekKey){
		for (WeekDayEnum c : WeekDayEnum.values()) {
            if (c.getWeekKey() == weekKey) {
                return c.getWeekValue();
            }
        }
        return null;
	}
	
	/**
	 * Exact, case-insensitive comparison of the whole label. When nothing matches it returns 0,
	 * which is also Sunday's key, so an unknown label cannot be told apart from Sunday. A null
	 * argument throws from compareToIgnoreCase.
	 */
	public static int getWeekKey(String weekValue){
		
		for (WeekDayEnum c : WeekDayEnum.values()) {
            if (c.getWeekValue().compareToIgnoreCase(weekValue) == 0) {
                return c.getWeekKey();
            }
        }
        return 0;
	}

	public int getWeekKey() {
		return weekKey;
	}

	/**
	 * Mutates the shared constant for all callers.
	 */
	public void setWeekKey(int weekKey) {
		this.weekKey = weekKey;
	}

	public String getWeekValue() {
		return weekValue;
	}

	public void setWeekValue(String weekValue) {
		this.weekValue = weekValue;
	}
}
