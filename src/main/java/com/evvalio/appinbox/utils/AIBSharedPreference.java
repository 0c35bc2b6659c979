/*
 * Reads and writes one private preferences file for the inbox SDK. getInstance builds a new
 * wrapper on every call, but all wrappers open the same file, so state lives only in the file. A
 * value written through one wrapper is seen by the next. Setters use commit, which writes
 * synchronously, so a read right after a set returns the new value.
 */
package com.evvalio.appinbox.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences, kept in the file StringConstants.SHRD_PREF_APP_INBOX names.
 */
public class AIBSharedPreference {

	private final SharedPreferences preferences;

	private AIBSharedPreference(Context context) {
		preferences = context.getSharedPreferences(StringConstants.SHRD_PREF_APP_INBOX, Context.MODE_PRIVATE);
	}

	public static AIBSharedPreference getInstance(Context context) {
		return new AIBSharedPreference(context);
	}

	public String getStringValue(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	public void setStringValue(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public boolean getBooleanValue(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	public void setBooleanValue(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}
}
