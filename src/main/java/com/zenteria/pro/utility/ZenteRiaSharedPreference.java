/*
 * Reads and writes the app's private ZenteRia preferences. getInstance builds a new wrapper each
 * call, the getters fall back to null or 0, and the setters commit synchronously.
 */
package com.zenteria.pro.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The application's preferences.
 */
public class ZenteRiaSharedPreference {

	private static final String PREF_NAME = "ZenteRia";
	private final SharedPreferences preferences;

	private ZenteRiaSharedPreference(Context context) {
		// The application context is taken, so a wrapper created from an activity does not hold
		// that activity.
		preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static ZenteRiaSharedPreference getInstance(Context context) {
		return new ZenteRiaSharedPreference(context);
	}

	/** Null when the key was never stored. */
	public String getStringValue(String key) {
		return preferences.getString(key, null);
	}

	public void setStringValue(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	/** 0 when the key was never stored. */
	public int getIntValue(String key) {
		return preferences.getInt(key, 0);
	}

	public void setIntValue(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}
}
