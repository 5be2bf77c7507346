/*
 * Reads and writes boolean flags in the private SharedPreferences file "union_sdk", fetched
 * through the given context on every call; an unset key reads as false unless another default is
 * passed.
 */
package com.galratro.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's flags, kept in one SharedPreferences file.
 */
public class PreferenceUtil {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("union_sdk", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply() writes to disk in the background, while the new value is visible to reads at
        // once.
        getPreferences(context).edit().putBoolean(key, value).apply();
    }
}
