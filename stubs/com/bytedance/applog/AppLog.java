// Stand-in for the ByteDance (toutiao) ad attribution SDK's AppLog: records what it was told.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppLog {
    private static final List<String> told = new ArrayList<>();

    /** Also used by GameReportHelper, so one list holds everything this SDK was told. */
    static synchronized void record(String what) {
        told.add(what);
        Log.d("AppLog", what);
    }

    public static synchronized List<String> told() {
        return new ArrayList<>(told);
    }

    public static void setEnableLog(boolean enable) {
        record("setEnableLog " + enable);
    }

    public static void init(Context context, InitConfig config) {
        record("init " + context.getPackageName() + " " + config);
    }

    public static void setEncryptAndCompress(boolean enable) {
        record("setEncryptAndCompress " + enable);
    }

    public static void setUserUniqueID(String id) {
        record("setUserUniqueID " + id);
    }
}
