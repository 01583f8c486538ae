/*
 * Wraps one private SharedPreferences file with static get and set helpers for int and string
 * values. Subclasses reach the same file through the protected getPreferences.
 */
package com.zentenia.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value settings, kept in the "settings" preferences file.
 */
public class SettingsHelper {

	private static final String PREFERENCES = "settings";

	protected static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static int getInt(Context context, String key, int defaultValue) {
		// A key never set returns defaultValue.
		return getPreferences(context).getInt(key, defaultValue);
	}

	public static void setInt(Context context, String key, int value) {
		// commit writes synchronously, so the setter returns only after the value is saved.
		getPreferences(context).edit().putInt(key, value).commit();
	}

	public static String getString(Context context, String key, String defaultValue) {
		return getPreferences(context).getString(key, defaultValue);
	}

	public static void setString(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}
}
