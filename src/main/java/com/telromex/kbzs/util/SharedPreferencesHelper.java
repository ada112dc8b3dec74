/*
 * Static wrapper around one private preferences file. sp stays null until init runs, so any call
 * before it throws NullPointerException. Every setter commits synchronously, which means the value
 * is on disk when it returns.
 */
package com.telromex.kbzs.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings in one preferences file. init must run first (the Application does it); every
 * read returns the caller's default when the key is absent.
 */
public class SharedPreferencesHelper {

	private static final String PREFS_NAME = "kbzs_prefs";

	private static SharedPreferences sp;

	public static void init(Context context) {
		sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public static void setBoolean(String key, boolean value) {
		// commit blocks until written; it returns a success flag that is ignored here.
		sp.edit().putBoolean(key, value).commit();
	}

	public static int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public static void setInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public static String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public static void setString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}
}
