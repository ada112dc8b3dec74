/*
 * Builds the app's SQLite schema by reflection: for each of five bean classes it reads the @Table
 * name and the declared fields, maps each field's Java type through TYPES to a column type, and
 * emits one create-table statement. onCreate runs these statements when the database file is new.
 * onUpgrade drops the same five tables and calls onCreate, so a version change leaves an empty
 * schema. Fields whose type has no TYPES entry get no column, and neither do @Transient fields or
 * serialVersionUID.
 */
package com.telromex.kbzs.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.telromex.kbzs.annotation.AutoIncrement;
import com.telromex.kbzs.annotation.Primary;
import com.telromex.kbzs.annotation.Table;
import com.telromex.kbzs.annotation.Transient;
import com.telromex.kbzs.bean.UserInfoBase;
import com.telromex.kbzs.bean.UserInfoLine;
import com.telromex.kbzs.bean.UserMedicalFolder;
import com.telromex.kbzs.bean.UserUpload;
import com.telromex.kbzs.bean.UserVisitRecord;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DBOpenHelper extends SQLiteOpenHelper {
	
	private Class<?> clazz = null;
	static final String TAG = "DBAdapter";
	
	/**
	 * Maps each Java type to the column type name written into create statements. SQLite derives
	 * affinity from that name: INTEGER gives integer, VARCHAR text, BLOB blob, and FLOAT and
	 * DOUBLE real, while BYTE, SHORT, LONG and DATE fall to numeric. short is mapped but Short is
	 * not, so a Short field gets no column.
	 */
	public static final Map<Class<?>,String> TYPES = new HashMap<Class<?>,String>();
	
	static{
		TYPES.put(byte.class, "BYTE");
		TYPES.put(Byte.class, "BYTE");
		TYPES.put(boolean.class, "INTEGER");
		TYPES.put(Boolean.class, "INTEGER");
		TYPES.put(short.class, "SHORT");
		TYPES.put(int.class, "INTEGER");
		TYPES.put(Integer.class, "INTEGER");
		TYPES.put(long.class, "LONG");
		TYPES.put(Long.class, "LONG");
		TYPES.put(String.class, "VARCHAR");
		TYPES.put(byte[].class, "BLOB");
		TYPES.put(Byte[].class, "BLOB");
		TYPES.put(float.class, "FLOAT");
		TYPES.put(Float.class, "FLOAT");
		TYPES.put(double.class, "DOUBLE");
		TYPES.put(Double.class, "DOUBLE");
		TYPES.put(Date.class, "DATE");
	}
	
	public DBOpenHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	public DBOpenHelper(Context context, String name, CursorFactory factory, int version,Class<?> clazz) {
		super(context, name, factory, version);
		this.clazz = clazz;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A failure is rethrown, so the creation is rolled back with the version unset and the next
		// open builds all the tables again.
		try {
			String sqlTableBuilding;
			sqlTableBuilding = getTableBuildingSQL(UserInfoLine.class);
			db.execSQL(sqlTableBuilding);
			sqlTableBuilding = getTableBuildingSQL(UserInfoBase.class);
			db.execSQL(sqlTableBuilding);
			sqlTableBuilding = getTableBuildingSQL(UserMedicalFolder.class);
			db.execSQL(sqlTableBuilding);
			sqlTableBuilding = getTableBuildingSQL(UserVisitRecord.class);
			db.execSQL(sqlTableBuilding);
			sqlTableBuilding = getTableBuildingSQL(UserUpload.class);
			db.execSQL(sqlTableBuilding);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "MySQLiteOpenHelper onUpgrade");
		// Dropping all five tables and recreating them discards every cached row on any version
		// change.
		db.execSQL("DROP TABLE IF EXISTS "+getTableName(UserUpload.class));
		db.execSQL("DROP TABLE IF EXISTS "+getTableName(UserVisitRecord.class));
		db.execSQL("DROP TABLE IF EXISTS "+getTableName(UserMedicalFolder.class));
		db.execSQL("DROP TABLE IF EXISTS "+getTableName(UserInfoBase.class));
		db.execSQL("DROP TABLE IF EXISTS "+getTableName(UserInfoLine.class));
		onCreate(db);
	}
	
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		Log.d(TAG, "MySQLiteOpenHelper onOpen");
	}
	
	
	private String getTableBuildingSQL(Class<?> clazz){
		StringBuilder strBuilder = new StringBuilder("create table if not exists ");
		strBuilder.append(getTableName(clazz));  
		strBuilder.append("(");
		
		Field fields[] = clazz.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
        	Field f = fields[i];
            String type = TYPES.get(f.getType());
            if (type == null || isTransient(f) || "serialVersionUID".equalsIgnoreCase(f.getName())){
            	continue;
            }
            // separator only between columns, so skipped trailing fields leave no dangling comma
            if(strBuilder.charAt(strBuilder.length() - 1) != '('){
            	strBuilder.append(",");
            }
            strBuilder.append(f.getName() + " " + type);
            if(isPrimaryKey(f)){
            	if(isAutoIncrement(f)){
            		strBuilder.append(" PRIMARY KEY AUTOINCREMENT");
            	}else{
            		strBuilder.append(" PRIMARY KEY");
            	}
            }
        }
        strBuilder.append(")");
        return strBuilder.toString();
	}
	
	
	private boolean isPrimaryKey(Field f){
		Annotation an =	f.getAnnotation(Primary.class);
		if(an!=null){
		return true;
		}
		return false;
		}
		
		private boolean isTransient(Field f){
		Annotation an = f.getAnnotation(Transient.class);
		if(an!=null){
			return true;
			}
		return false;
	}
	
	private boolean isAutoIncrement(Field f){
		Annotation an = f.getAnnotation(AutoIncrement.class);
		if(an!=null){
			return true;
		}
		return false;
	}
	
	private String getTableName(Class<?> clazz){
		Table table = clazz.getAnnotation(Table.class);
		return table.name();
	}

}
