/*
 * Forwards app start, login, register and purchase events to the GDTAction SDK, and mirrors
 * activation, register and purchase to the report server through ReportHttpHelper under channel
 * "gdt". init must run first: it sets isInit and fills gdtParam, which later register and purchase
 * reports reuse; until then every event method does nothing. Login, register and purchase post
 * their work to the UI thread of the activity held by CoreSDK.
 */
package com.galratro.core.utils;

import android.app.Activity;
import android.app.Application;

import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;
import com.galratro.core.CoreSDK;
import com.galratro.core.common.bean.PayInfo;
import com.galratro.core.httpServer.ReportHttpHelper;

import java.util.HashMap;
import java.util.Map;

public class GDTUtil {

    private static String TAG = "GDTUtil";

    /**
     * Shared static parameters filled by init and sent as channelParam with every register and
     * purchase report.
     */
    private static Map gdtParam = new HashMap();

    public static void init(Application application, String actionSetID, String secretKey, String channelTag) {
        GDTAction.init(application, actionSetID, secretKey, channelTag);

        gdtParam.put("package", application.getPackageName());
        gdtParam.put("gdt_action_id", actionSetID);
        gdtParam.put("gdt_action_key", secretKey);
        gdtParam.put("gdt_action_channel", channelTag);

        isInit = true;

        // The "gdt_first" preference defaults to true, so the first init after install sends one
        // "active" report; the flag is cleared right after report is called, whatever the server
        // answers.
        boolean isFirst = PreferenceUtil.getBoolean(application.getApplicationContext(), "gdt_first", true);
        if (isFirst) {
            // The active report uses its own map without the package name, unlike gdtParam.
            Map activeParam = new HashMap();
            activeParam.put("gdt_action_id", actionSetID);
            activeParam.put("gdt_action_key", secretKey);
            activeParam.put("gdt_action_channel", channelTag);
            Map data = new HashMap();
            ReportHttpHelper.getInstance().report("active", "gdt", activeParam, data);

            PreferenceUtil.putBoolean(application.getApplicationContext(), "gdt_first", false);
        }


        LogUtil.d(TAG + ": init success");

    }

    public static void onResume(GDTListener gdtListener) {
        if (isInit) {
            GDTAction.logAction("START_APP");
            // The listener is called only when init has run.
            gdtListener.onSuccess();
            LogUtil.d(TAG + ": onResume success");
        }
    }

    public static void setLogin(final String uid) {
        if (isInit) {
            // Needs CoreSDK to hold a current activity, since the work is posted to its UI thread.
            final Activity activity = CoreSDK.getInstance().getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GDTAction.setUserUniqueId(uid);

                    ActionUtils.onLogin("account", true);

                    LogUtil.d(TAG + ": setLogin success");

                }
            });

        }
    }

    public static void setRegister(final String method) {
        if (isInit) {
            final Activity activity = CoreSDK.getInstance().getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ActionUtils.onRegister(method, true);

                    Map data = ReportHttpHelper.getInstance().getData();
                    data.put("method", method);
                    ReportHttpHelper.getInstance().report("register", "gdt", gdtParam, data);

                    LogUtil.d(TAG + ": setRegister success");

                }
            });
        }
    }

    public static void setPurchase(final PayInfo payInfo) {
        if (isInit) {
            final Activity activity = CoreSDK.getInstance().getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The total charge goes to the SDK unchanged, while JrttUtil divides it by
                    // 100.
                    ActionUtils.onPurchase("游戏商品", payInfo.getProduct_name(), payInfo.getProduct_id(),
                            payInfo.getProduct_amount(), payInfo.getPay_type() + "",
                            payInfo.getCurrency_code(), payInfo.getTotal_charge(), true);

                    Map data = ReportHttpHelper.getInstance().getData();
                    data.put("type", "游戏商品");
                    data.put("product_name", payInfo.getProduct_name());
                    data.put("product_id", payInfo.getProduct_id());
                    // Numeric fields are turned into strings with + "" before being put into the
                    // report data.
                    data.put("amount", payInfo.getProduct_amount() + "");
                    data.put("pay_type", payInfo.getPay_type() + "");
                    data.put("currency_code", payInfo.getCurrency_code());
                    data.put("price", payInfo.getTotal_charge() + "");
                    data.put("order", payInfo.getOrder());
                    ReportHttpHelper.getInstance().report("purchase", "gdt", gdtParam, data);

                    LogUtil.d(TAG + ": setPurchase success");
                }
            });

        }
    }

    /**
     * Stays false until init, keeping every event method a no-op before then.
     */
    private static boolean isInit = false;

    public interface GDTListener {
        void onSuccess();
    }

}
