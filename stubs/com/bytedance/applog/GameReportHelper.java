// Stand-in for the ByteDance (toutiao) ad attribution SDK's GameReportHelper: records each game
// event in AppLog's list.
package com.bytedance.applog;

public class GameReportHelper {
    public static void onEventLogin(String method, boolean success) {
        AppLog.record("onEventLogin " + method + " " + success);
    }

    public static void onEventRegister(String method, boolean success) {
        AppLog.record("onEventRegister " + method + " " + success);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean success, int amount) {
        AppLog.record("onEventPurchase " + type + " " + name + " " + id + " " + num + " " + channel
                + " " + currency + " " + success + " " + amount);
    }
}
