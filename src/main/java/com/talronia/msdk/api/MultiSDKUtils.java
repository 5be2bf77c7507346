/*
 * Keeps the logged-in msdk user's id, name and token in the private SharedPreferences file
 * yx_msdk_user, and reads the msdk gid, pid and key from the app's manifest meta-data. Each setter
 * writes one key with apply(), so the value is in memory at once and reaches disk in the
 * background. getYXUserid answers an empty string until setYXUserid has run. All three settings
 * getters go through getMetaData, which turns the stored value into text and answers an empty
 * string when it is absent.
 */
package com.talronia.msdk.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The logged-in msdk user (SharedPreferences) and the msdk settings of the manifest's meta-data.
 */
public class MultiSDKUtils {
    private static final String PREFS = "yx_msdk_user";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setYXUserid(Context context, String userid) {
        prefs(context).edit().putString("userid", userid).apply();
    }

    public static void setYXUsername(Context context, String username) {
        prefs(context).edit().putString("username", username).apply();
    }

    public static void setYXToken(Context context, String token) {
        prefs(context).edit().putString("token", token).apply();
    }

    public static String getYXUserid(Context context) {
        return prefs(context).getString("userid", "");
    }

    public static String getGID(Context context) {
        return getMetaData(context, "msdk_gid");
    }

    public static String getPID(Context context) {
        return getMetaData(context, "msdk_pid");
    }

    public static String getKey(Context context) {
        return getMetaData(context, "msdk_key");
    }

    // A number in the manifest arrives as Integer, so the value is read as Object.
    private static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // A missing meta-data bundle or a missing entry falls through to the empty string, the
            // same answer as a failed package lookup.
            if (metaData != null && metaData.get(name) != null) {
                // An Integer 10001 in the manifest comes back as the text "10001".
                return String.valueOf(metaData.get(name));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The app looks up its own package; if that fails, the trace is printed and the method
            // goes on to return the empty string.
            e.printStackTrace();
        }
        return "";
    }
}
