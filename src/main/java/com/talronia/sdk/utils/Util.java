/*
 * Saves the channel user's id, token and name into the private SharedPreferences file yx_sdk_user,
 * one key per setter through putString. It also turns resource names into ids through UIManager.
 * Nothing here reads the saved values back, and this file is separate from yx_msdk_user, which the
 * msdk layer uses.
 */
package com.talronia.sdk.utils;

import android.content.Context;

import com.galratro.core.res.UIManager;

/**
 * The logged-in user of the channel (SharedPreferences) and resource ids looked up by name in the
 * app's package (through UIManager).
 */
public class Util {
    private static final String PREFS = "yx_sdk_user";

    public static void setUserid(Context context, String userid) {
        putString(context, "userid", userid);
    }

    public static void setToken(Context context, String token) {
        putString(context, "token", token);
    }

    public static void setUsername(Context context, String username) {
        putString(context, "username", username);
    }

    private static void putString(Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read straight afterwards sees the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static int getLayoutIdByName(Context context, String name) {
        return UIManager.getLayout(context, name);
    }

    public static int getViewIdByName(Context context, String name) {
        return UIManager.getID(context, name);
    }

    public static int getStyleIdByName(Context context, String name) {
        return UIManager.getStyle(context, name);
    }

    public static int getDrawableIdByName(Context context, String name) {
        return UIManager.getDrawable(context, name);
    }
}
