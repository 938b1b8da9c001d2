/*
 * Static helpers over one private SharedPreferences file. Each save opens an editor, puts one
 * value and commits it on the calling thread before returning. Each load returns the caller's
 * default when the key is absent.
 */
package com.obnenex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings kept in one SharedPreferences file ("config"). Every write is committed at once.
 */
public class Cfg {
	public static final String PREFS_NAME = "config";

	private static SharedPreferences getPrefs(Context context) {
		// Every call asks for the same name, so all screens read and write one shared store;
		// MODE_PRIVATE limits it to this app.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void saveStr(Context context, String key, String value) {
		// commit() writes synchronously and returns a success flag, which is dropped here.
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static String loadStr(Context context, String key, String defValue) {
		return getPrefs(context).getString(key, defValue);
	}

	public static void deleteStr(Context context, String key) {
		getPrefs(context).edit().remove(key).commit();
	}

	public static void saveBool(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	public static boolean loadBool(Context context, String key, boolean defValue) {
		// Reading a key that was saved with another type, for example through saveStr, throws
		// ClassCastException instead of returning the default.
		return getPrefs(context).getBoolean(key, defValue);
	}

	/** Same as loadBool with false as the default. */
	public static boolean loadBool(Context context, String key) {
		return loadBool(context, key, false);
	}

	public static void saveInt(Context context, String key, int value) {
		getPrefs(context).edit().putInt(key, value).commit();
	}

	public static int loadInt(Context context, String key, int defValue) {
		return getPrefs(context).getInt(key, defValue);
	}
}
