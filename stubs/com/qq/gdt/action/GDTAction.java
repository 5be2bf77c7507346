// Stand-in for the Tencent GDT ad attribution SDK's GDTAction: records what it was told.
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GDTAction {
    private static final List<String> told = new ArrayList<>();

    /** Also used by ActionUtils, so one list holds everything this SDK was told. */
    static synchronized void record(String what) {
        told.add(what);
        Log.d("GDTAction", what);
    }

    public static synchronized List<String> told() {
        return new ArrayList<>(told);
    }

    public static void init(Context context, String actionSetId, String secretKey, String channel) {
        record("init " + context.getPackageName() + " " + actionSetId + " " + secretKey + " " + channel);
    }

    public static void logAction(String action) {
        record("logAction " + action);
    }

    public static void setUserUniqueId(String id) {
        record("setUserUniqueId " + id);
    }
}
