/*
 * Static helpers that read and write long, int and boolean values in one private SharedPreferences
 * file. The file is looked up from the given Context on every call, so callers keep no handle and
 * share one store across the process.
 */
package com.soldevel.passport.xdsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's one preferences file. */
public class SP {
    private static final String FILE_NAME = "xdsdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putLong(Context context, String key, long value) {
        // apply writes to disk in the background but updates the in-memory copy at once, so a get
        // that follows in the same process already sees the new value.
        prefs(context).edit().putLong(key, value).apply();
    }

    /**
     * An absent key gives defValue. A key stored under another type makes SharedPreferences throw
     * ClassCastException.
     */
    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }
}
