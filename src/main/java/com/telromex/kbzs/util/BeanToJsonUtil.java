/*
 * Turns a bean into a JSON object string by reflection. For each field declared directly on the
 * bean's class, skipping fields annotated with Native, it calls the matching no-argument getter
 * and puts the value under the field name. Strings and int, float and long values go in as they
 * are, Dates become yyyy-MM-dd text, and anything else becomes its toString.
 */
package com.telromex.kbzs.util;

import android.util.Log;

import com.telromex.kbzs.annotation.Native;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class BeanToJsonUtil {
	final static String tag = "BeanToJsonUtil";
	
	public static String toJsonString(Object entity, boolean selective) {
		JSONObject jsonObj = new JSONObject();
		try {
			Class<?> entity_class = entity.getClass();
			Field[] fs = entity_class.getDeclaredFields();
			for (Field f : fs) {
				if (isLocal(f))
					continue;
				Method get = getGetMethod(entity_class, f);
				// A field without a getter is skipped, with a warning logged, rather than failing
				// the whole conversion.
				if (get == null)
					continue;
				Object o = get.invoke(entity);
				// selective: skip fields whose value is null
				if (selective) {
					if (o == null)
						continue;
				}
				String name = f.getName();
				Class<?> type = f.getType();
				if (type == String.class)
					jsonObj.put(name, (String) o);
				else if (type == int.class || type == Integer.class)
					jsonObj.put(name, (Integer) o);

				else if (type == float.class || type == Float.class)
					jsonObj.put(name, (Float) o);
				else if (type == long.class || type == Long.class)
					jsonObj.put(name, (Long) o);
				else if (type == Date.class)
					jsonObj.put(name, datetimeToString((Date) o));
				else
					jsonObj.put(name, o == null ? null : o.toString());
			}
		} catch (Exception e) {
			// Any reflection or JSON failure, including a null entity, comes out as an unchecked
			// RuntimeException wrapping the cause.
			throw new RuntimeException(e.getMessage(), e);
		}
		return jsonObj.toString();
	}

	private static boolean isLocal(Field f) {
		Annotation an = f.getAnnotation(Native.class);
		if (an == null)
			return false;
		else
			return true;
	}

	private static Method getGetMethod(Class<?> entity_class, Field f) {
		String fn = f.getName();
		// The getter name is "get" plus the field name with its first letter upper-cased, e.g.
		// field userName looks up getUserName; isX getters and inherited methods are not found,
		// since getDeclaredMethod searches only this class.
		String mn = "get" + fn.substring(0, 1).toUpperCase() + fn.substring(1);
		Method m = null;
		try {
			m = entity_class.getDeclaredMethod(mn);
		} catch (NoSuchMethodException e) {
			Log.w(tag, "Method: " + mn + " not found.");
			m = null;
		}
		return m;
	}
	
	private static String datetimeToString(Date d) {
		// The time of day is dropped.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return d != null ? sdf.format(d) : null;
	}
}
