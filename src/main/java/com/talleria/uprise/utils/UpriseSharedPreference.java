/*
 * Reads and writes ints in the private SHRD_PREF_GAMES_AND_APPS preferences file. getInstance
 * builds a new wrapper on every call, but all wrappers share the file, and setIntValue commits
 * synchronously.
 */
package com.talleria.uprise.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences, kept in the file StringConstants.SHRD_PREF_GAMES_AND_APPS names.
 */
public class UpriseSharedPreference {

    private final SharedPreferences preferences;

    private UpriseSharedPreference(Context context) {
        preferences = context.getSharedPreferences(StringConstants.SHRD_PREF_GAMES_AND_APPS, Context.MODE_PRIVATE);
    }

    public static UpriseSharedPreference getInstance(Context context) {
        return new UpriseSharedPreference(context);
    }

    public int getIntValue(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void setIntValue(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }
}
