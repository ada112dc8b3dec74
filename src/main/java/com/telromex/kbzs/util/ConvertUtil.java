/*
 * Converts string values to numbers and dates, and numbers back to display strings. Null or
 * unparsable input becomes null or a fallback value instead of throwing.
 */
package com.telromex.kbzs.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ConvertUtil {
	public static Integer getParamInteger(String value) {
		if(value==null)
			return null;
		Integer result = null;
		try {
			// No trimming is done, so "12" gives 12 while " 12" or "1.5" give null.
			result = Integer.valueOf(value);
		} catch (Exception e) {
			result = null;
		}
		return result;
	}
	
	

	public static Double getParamDouble(String value) {
		if(value==null)
			return null;
		Double result = null;
		try {
			result = Double.valueOf(value);
		} catch (Exception e) {
			result = null;
		}
		return result;
	}
	
	public static Long getParamLong(String value) {
		if(value==null)
			return null;
		Long result = null;
		try {
			result = Long.valueOf(value);
		} catch (Exception e) {
			result = null;
		}
		return result;
	}
	/**
	 * 将Long格式的日期时间转换成Date类型
	 * @param value
	 * @return
	 */
	public static Date getParamDate(String value){
		if(!StringUtils.isNotBlank(value))
			return null;
		Date result = null;
		try {
			// The value is epoch milliseconds as text, e.g. "1500" is 1.5 s after the epoch; blank
			// or non-numeric input gives null.
			result = new Date(Long.valueOf(value));
		} catch (Exception e) {
			result = null;
		}
		return result;
	}
	public static String getParamFormatDate(String date,String fomat){
		try {
			// Input must match yyyy-MM-dd HH:mm:ss; blank input gives "", while unparsable input
			// or an invalid pattern in fomat gives null.
			if(StringUtils.isNotBlank(date)){
			 DateFormat srcformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			 DateFormat dstformat = new SimpleDateFormat(fomat);
			 Date tDate= srcformat.parse(date);
			 date = dstformat.format(tDate);
			}else{
				date = "";
			}
		} catch (Exception e) {
			date = null;
		}
		return date;
	}
	public static String getParamString(String value){
		if(value==null)
			return "";
		return value;
	}
	
	public static String getParamString(String value,String str){
		if(value==null)
			return str;
		return value;
	}

	public static String getParamString(Float value) {
		String result = "";
		try {
			result = value!=null ? String.valueOf(value) : "";
		} catch (Exception e) {
			
		}
		return result;
	}
	public static String getParamString(Integer value,Integer defaultValue) {
		String result = "";
		try {
			// If both arguments are null, the NullPointerException is caught and "" is returned.
			result = value!=null ? value.toString() : defaultValue.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

    public static String getParamString(Float value, Float defaultValue) {

        String result = "";
        try {
            // Float arguments go through String.valueOf(Object), so 2.0f becomes "2.0" and a null
            // default gives the text "null".
            result = value!=null ? String.valueOf(value) : String.valueOf(defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
