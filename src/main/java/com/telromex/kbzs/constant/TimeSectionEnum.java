/*
 * Pairs day sections keyed 1 to 4 with labels. Lookups by key use exact equality, while lookups by
 * label use substring containment and return the first constant in declaration order (AM, PM,
 * NIGHT, ALL) whose label contains the argument.
 */
package com.telromex.kbzs.constant;

public enum TimeSectionEnum{
		
	SECTION_AM(1, "上午"), 				// 上午
	SECTION_PM(2, "下午"), 				// 下午
	SECTION_NIGHT(3, "晚上"), 				// 晚上
	SECTION_ALL(4, "全天");					// 全天
	
	private int sectionKey;
	private String sectionValue;
	
	private TimeSectionEnum(int sectionKey, String sectionValue){
		this.sectionKey = sectionKey;
		this.sectionValue = sectionValue;
	}
	
	//根据时间段名称获取时间段，未匹配时返回null
		public static TimeSectionEnum getSectionEnum(String sectionValue){
			for (TimeSectionEnum c : TimeSectionEnum.values()) {
	            if (c.getSectionValue().contains(sectionValue)) {
	                return c;
	            }
	        }
	        return null;
		}
	
	/**
	 * Returns null for any key outside 1 to 4.
	 */
	public static String getSectionValue(int sectionKey){
		for (TimeSectionEnum c : TimeSectionEnum.values()) {
            if (c.getSectionKey() == sectionKey) {
                return c.getSectionValue();
            }
        }
        return null;
	}
	
	//未匹配时返回key=0
	public static int getSectionKey(String sectionValue){
		for (TimeSectionEnum c : TimeSectionEnum.values()) {
            if (c.getSectionValue().contains(sectionValue)) {
                return c.getSectionKey();
            }
        }
        return 0;
	}

	public int getSectionKey() {
		return sectionKey;
	}

	public void setSectionKey(int sectionKey) {
		this.sectionKey = sectionKey;
	}

	public String getSectionValue() {
		return sectionValue;
	}

	public void setSectionValue(String sectionValue) {
		this.sectionValue = sectionValue;
	}
}
