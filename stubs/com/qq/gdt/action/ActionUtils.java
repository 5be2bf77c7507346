// Stand-in for the Tencent GDT ad attribution SDK's ActionUtils: records each game event in
// GDTAction's list.
package com.qq.gdt.action;

public class ActionUtils {
    public static void onLogin(String method, boolean success) {
        GDTAction.record("onLogin " + method + " " + success);
    }

    public static void onRegister(String method, boolean success) {
        GDTAction.record("onRegister " + method + " " + success);
    }

    public static void onPurchase(String type, String name, String id, int num, String channel,
                                  String currency, int value, boolean success) {
        GDTAction.record("onPurchase " + type + " " + name + " " + id + " " + num + " " + channel
                + " " + currency + " " + value + " " + success);
    }
}
