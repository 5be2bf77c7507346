package com.talronia.sdk.utils;

import android.content.Context;

/**
 * The logged-in user of the channel (SharedPreferences) and resource ids looked up by name in the
 * app's package.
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
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static int getLayoutIdByName(Context context, String name) {
        return getIdByName(context, name, "layout");
    }

    public static int getViewIdByName(Context context, String name) {
        return getIdByName(context, name, "id");
    }

    public static int getStyleIdByName(Context context, String name) {
        return getIdByName(context, name, "style");
    }

    public static int getDrawableIdByName(Context context, String name) {
        return getIdByName(context, name, "drawable");
    }

    private static int getIdByName(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
