/*
 * Copies field values by reflection. Only fields declared directly on from's class are read,
 * setAccessible lets private ones be copied, and an incompatible field type makes set throw to the
 * caller.
 */
package com.telromex.kbzs.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class BeanCopyUtil {

	/**
	 * Copies every non-static field declared on from's class into the same-named field of to,
	 * nulls included (shallow). Fields to lacks are skipped; a null argument throws.
	 */
	public static void CopyBeanToBean(Object from, Object to) throws Exception {
		Class<?> toClass = to.getClass();
		for (Field f : from.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers())) {
				continue;
			}
			Field target;
			try {
				// getDeclaredField looks only at to's own class, so a field it inherits counts as
				// missing.
				target = toClass.getDeclaredField(f.getName());
			} catch (NoSuchFieldException e) {
				continue;
			}
			f.setAccessible(true);
			target.setAccessible(true);
			target.set(to, f.get(from));
		}
	}
}
