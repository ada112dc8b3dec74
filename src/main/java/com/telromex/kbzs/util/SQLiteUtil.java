/*
 * Every public method gets the column fields from getColumns and the table from @Table. Writes
 * turn field values into ContentValues through putValue. Reads build one new entity per cursor row
 * and fill it through setValue. Exceptions are caught and become null, 0 or an empty list, so
 * callers see failure only through those values. The database is supplied by the caller and never
 * closed here.
 */
package com.telromex.kbzs.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telromex.kbzs.annotation.AutoIncrement;
import com.telromex.kbzs.annotation.Primary;
import com.telromex.kbzs.annotation.Table;
import com.telromex.kbzs.annotation.Transient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Maps beans to rows of the tables DBOpenHelper builds, by the same rules: table from @Table,
 * one column per declared field whose type is in DBOpenHelper.TYPES, except @Transient fields and
 * serialVersionUID; the @Primary field is the key. Values always go in as parameters.
 */
public class SQLiteUtil {

	private SQLiteDatabase db;

	public SQLiteUtil(SQLiteDatabase db) {
		this.db = db;
	}

	/** First matching row, or null when none (or on failure). */
	public <T> T find(Class<T> clazz, String selection, String[] selectionArgs) {
		// The limit "1" stops SQLite after the first row rather than loading all matches.
		List<T> list = query(clazz, selection, selectionArgs, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	/** All matching rows; selectionArgs may be null. Empty on failure. */
	public <T> List<T> loadBy(Class<T> clazz, String selection, String[] selectionArgs) {
		return query(clazz, selection, selectionArgs, null);
	}

	/**
	 * Inserts every column. An auto-increment key is left to SQLite and the new row id is written
	 * back into the entity, which is returned; any other key is inserted as given. Null on failure.
	 */
	public <T> T insert(T entity) {
		try {
			Class<?> clazz = entity.getClass();
			ContentValues values = new ContentValues();
			Field autoKey = null;
			for (Field f : getColumns(clazz)) {
				// Only a key that is both @Primary and @AutoIncrement is skipped; any other key is
				// written like a normal column.
				if (f.getAnnotation(Primary.class) != null && f.getAnnotation(AutoIncrement.class) != null) {
					autoKey = f;
					continue;
				}
				putValue(values, f.getName(), f.get(entity));
			}
			long rowId = db.insert(getTableName(clazz), null, values);
			// SQLiteDatabase.insert returns -1 on a constraint or other failure instead of
			// throwing.
			if (rowId == -1) {
				return null;
			}
			if (autoKey != null) {
				Class<?> type = autoKey.getType();
				if (type == Long.class || type == long.class) {
					autoKey.set(entity, rowId);
				} else {
					// Any key that is not a long is assumed to take an int, so ids above
					// Integer.MAX_VALUE would wrap.
					autoKey.set(entity, (int) rowId);
				}
			}
			return entity;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Updates every non-key column of the row whose key equals the entity's; rows affected. */
	public <T> int updateByPrimaryKey(T entity) {
		try {
			Class<?> clazz = entity.getClass();
			ContentValues values = new ContentValues();
			Field key = null;
			for (Field f : getColumns(clazz)) {
				if (f.getAnnotation(Primary.class) != null) {
					key = f;
				} else {
					putValue(values, f.getName(), f.get(entity));
				}
			}
			// Without a key field or a key value, nothing is updated and 0 is returned without
			// touching the database.
			if (key == null || key.get(entity) == null) {
				return 0;
			}
			// The key is bound as text; SQLite compares it with an integer column through column
			// affinity.
			return db.update(getTableName(clazz), values, key.getName() + " = ?",
					new String[] { key.get(entity).toString() });
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** Rows deleted. */
	public <T> int delete(Class<T> clazz, String whereClause, String[] whereArgs) {
		try {
			return db.delete(getTableName(clazz), whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	private <T> List<T> query(Class<T> clazz, String selection, String[] selectionArgs, String limit) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = null;
		try {
			List<Field> columns = getColumns(clazz);
			// A null projection returns every column, and fields are then matched by name.
			cursor = db.query(getTableName(clazz), null, selection, selectionArgs, null, null, null, limit);
			while (cursor.moveToNext()) {
				// Requires an accessible no-argument constructor; otherwise the exception ends the
				// loop and the rows built so far are returned.
				T entity = clazz.newInstance();
				for (Field f : columns) {
					int index = cursor.getColumnIndex(f.getName());
					// Fields with no matching column are left at their constructor values.
					if (index >= 0) {
						setValue(entity, f, cursor, index);
					}
				}
				list.add(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/** The column fields, picked exactly as DBOpenHelper.getTableBuildingSQL picks them. */
	private static List<Field> getColumns(Class<?> clazz) {
		List<Field> columns = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			if (DBOpenHelper.TYPES.get(f.getType()) == null || f.getAnnotation(Transient.class) != null
					|| "serialVersionUID".equalsIgnoreCase(f.getName())) {
				continue;
			}
			f.setAccessible(true);
			columns.add(f);
		}
		return columns;
	}

	private static String getTableName(Class<?> clazz) {
		// A class without @Table throws NullPointerException here, which the public methods catch.
		return clazz.getAnnotation(Table.class).name();
	}

	/** Booleans are stored as 1/0 and dates as epoch milliseconds. */
	private static void putValue(ContentValues values, String name, Object value) {
		if (value == null) {
			// A null value is written as SQL NULL explicitly, so update also clears the column.
			values.putNull(name);
		} else if (value instanceof Boolean) {
			values.put(name, ((Boolean) value) ? 1 : 0);
		} else if (value instanceof Date) {
			values.put(name, ((Date) value).getTime());
		} else if (value instanceof Byte[]) {
			// ContentValues takes only primitive byte[], so the boxed array is unboxed first; a
			// null element would throw.
			Byte[] boxed = (Byte[]) value;
			byte[] bytes = new byte[boxed.length];
			for (int i = 0; i < boxed.length; i++) {
				bytes[i] = boxed[i];
			}
			values.put(name, bytes);
		} else if (value instanceof byte[]) {
			values.put(name, (byte[]) value);
		} else if (value instanceof String) {
			values.put(name, (String) value);
		} else if (value instanceof Integer) {
			values.put(name, (Integer) value);
		} else if (value instanceof Long) {
			values.put(name, (Long) value);
		} else if (value instanceof Short) {
			values.put(name, (Short) value);
		} else if (value instanceof Byte) {
			values.put(name, (Byte) value);
		} else if (value instanceof Float) {
			values.put(name, (Float) value);
		} else if (value instanceof Double) {
			// Any other value type is silently left out of the row.
			values.put(name, (Double) value);
		}
	}

	/** SQL NULL leaves a boxed field null and a primitive one at its default. */
	private static void setValue(Object entity, Field f, Cursor cursor, int index) throws IllegalAccessException {
		if (cursor.isNull(index)) {
			if (!f.getType().isPrimitive()) {
				f.set(entity, null);
			}
			return;
		}
		Class<?> type = f.getType();
		Object value;
		if (type == String.class) {
			value = cursor.getString(index);
		} else if (type == Integer.class || type == int.class) {
			value = cursor.getInt(index);
		} else if (type == Long.class || type == long.class) {
			value = cursor.getLong(index);
		} else if (type == Short.class || type == short.class) {
			value = cursor.getShort(index);
		} else if (type == Byte.class || type == byte.class) {
			// The int is narrowed, so a stored 300 comes back as the byte 44.
			value = (byte) cursor.getInt(index);
		} else if (type == Boolean.class || type == boolean.class) {
			// Any non-zero value is true, matching the 1/0 that putValue writes.
			value = cursor.getInt(index) != 0;
		} else if (type == Float.class || type == float.class) {
			value = cursor.getFloat(index);
		} else if (type == Double.class || type == double.class) {
			value = cursor.getDouble(index);
		} else if (type == Date.class) {
			value = new Date(cursor.getLong(index));
		} else if (type == byte[].class) {
			value = cursor.getBlob(index);
		} else {
			// Every type not matched above is read as a blob and boxed into Byte[], the reverse of
			// putValue.
			byte[] bytes = cursor.getBlob(index);
			Byte[] boxed = new Byte[bytes.length];
			for (int i = 0; i < bytes.length; i++) {
				boxed[i] = bytes[i];
			}
			value = boxed;
		}
		f.set(entity, value);
	}
}
