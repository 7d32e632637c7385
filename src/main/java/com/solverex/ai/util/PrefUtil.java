/*
 * Reads and writes string, boolean and long values in one private preferences file, fetching it
 * from the application context on every call.
 */
package com.solverex.ai.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.solverex.ai.app.AngApplication;

/**
 * Static access to the app's common SharedPreferences file (SPKeys.PREF_FILE_COMMON).
 */
public class PrefUtil {

    private static SharedPreferences getPrefs() {
        return AngApplication.getContext().getSharedPreferences(SPKeys.PREF_FILE_COMMON, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after a put already sees the value.
        getPrefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return getPrefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }
}
