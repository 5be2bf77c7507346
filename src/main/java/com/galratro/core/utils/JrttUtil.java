/*
 * Forwards login, logout, register and purchase events to the AppLog and GameReportHelper SDK, and
 * mirrors activation, register and purchase to the report server under channel "toutiao". init
 * turns on AppLog logging and play tracking, turns off encryption and compression, fills ttParam
 * and sends a first-run "active" report guarded by the "tt_first" preference. Event methods do
 * nothing before init and post their work to the UI thread of the activity held by CoreSDK. Of the
 * two setRegister overloads, only the String one also sends a server report.
 */
package com.galratro.core.utils;

import android.app.Activity;
import android.content.Context;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.galratro.core.CoreSDK;
import com.galratro.core.common.bean.PayInfo;
import com.galratro.core.httpServer.ReportHttpHelper;

import java.util.HashMap;
import java.util.Map;

public class JrttUtil {

    private static String TAG = "TouTiaoUtil";

    private static Map ttParam =  new HashMap();

    public static void init(final Context context,final String appid, final String channelTag) {
        InitConfig config = new InitConfig(appid, channelTag);
        config.setUriConfig(0);
        AppLog.setEnableLog(true);
        config.setEnablePlay(true);
        AppLog.init(context, config);
        // Encryption and compression are switched off only after AppLog.init has run.
        AppLog.setEncryptAndCompress(false);

        ttParam.put("package", context.getPackageName());
        ttParam.put("tt_app_id", appid);
        ttParam.put("tt_channel", channelTag);

        // isInit is set before the first-run report, so events are accepted even if that report
        // fails.
        isInit = true;

        boolean isFirst = PreferenceUtil.getBoolean(context, "tt_first", true);
        if (isFirst) {

            Map data = new HashMap();
            // Unlike GDTUtil, the active report sends the shared ttParam itself, package name
            // included.
            ReportHttpHelper.getInstance().report("active", "toutiao", ttParam, data);

            PreferenceUtil.putBoolean(context, "tt_first", false);
        }

        LogUtil.d(TAG + ":init: appId=" + appid + ",channelId=" + channelTag);
    }

    /**
     * Lifecycle hooks kept with empty bodies; they report nothing.
     */
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void setLogin(final String uid) {
        if (isInit) {
            final Activity activity = CoreSDK.getInstance().getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GameReportHelper.onEventLogin("account", true);
                    AppLog.setUserUniqueID(uid);
                    LogUtil.d(TAG + ":setLogin: " + uid);
                }
            });
        }
    }

    public static void logout() {
        if (isInit) {
            final Activity activity = CoreSDK.getInstance().getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Passing null clears the user id set by setLogin.
                    AppLog.setUserUniqueID(null);
                    LogUtil.d(TAG + ":logout");
                }
            });
        }
    }

    /**
     * The context argument is not used; this overload only records the event with GameReportHelper
     * and sends no server report.
     */
    public static void setRegister(Context context) {
        if (isInit) {
            final Activity activity = CoreSDK.getInstance().getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GameReportHelper.onEventRegister("account", true);
                    LogUtil.d(TAG + ":setRegister");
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
                    GameReportHelper.onEventRegister("account", true);

                    Map data = ReportHttpHelper.getInstance().getData();
                    data.put("method", method);
                    ReportHttpHelper.getInstance().report("register", "toutiao", ttParam, data);

                    LogUtil.d(TAG + ":setRegister");
                }
            });
        }
    }

    public static void setPurchase(final PayInfo payInfo) {
        // Unlike GDTUtil, a null payInfo is ignored here rather than dereferenced.
        if (isInit && null != payInfo) {
            final Activity activity = CoreSDK.getInstance().getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GameReportHelper.onEventPurchase("游戏商品", payInfo.getProduct_name(), payInfo.getProduct_id(),
                            payInfo.getProduct_amount(), payInfo.getPay_type() + "",
                            payInfo.getCurrency_code(), true, payInfo.getTotal_charge()/100);

                    Map data = ReportHttpHelper.getInstance().getData();
                    data.put("type", "游戏商品");
                    data.put("product_name", payInfo.getProduct_name());
                    data.put("product_id", payInfo.getProduct_id());
                    data.put("amount", payInfo.getProduct_amount() + "");
                    data.put("pay_type", payInfo.getPay_type() + "");
                    data.put("currency_code", payInfo.getCurrency_code());
                    // The same divided value is sent to the server, so both sinks get the same
                    // price.
                    data.put("price", payInfo.getTotal_charge()/100 + "");
                    data.put("order", payInfo.getOrder());

                    ReportHttpHelper.getInstance().report("purchase", "toutiao", ttParam, data);

                    LogUtil.d(TAG + ":setPurchase: " + payInfo.toString());
                }
            });
        }
    }

    private static boolean isInit = false;
}
