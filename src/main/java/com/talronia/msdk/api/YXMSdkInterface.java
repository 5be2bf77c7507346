/*
 * Contract for a platform implementation. Account actions (login, exit, switch account, real-name
 * lookup) and pay report their result through a YXMResultListener passed with the call. The game
 * also hands over usage data and forwards the host activity's lifecycle, intent, permission and
 * activity-result events so the implementation can respond to them.
 */
package com.talronia.msdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.HashMap;
import java.util.List;

public interface YXMSdkInterface {


    /**
     * Logout has no listener argument, so its result goes to the listener registered here and must
     * be set before logout is called.
     */
    void setLogoutListener(YXMResultListener logoutListener);

    void setContext(Context context);

    void login(Context context, YXMResultListener loginListener);

    void exitGame(Context context, YXMResultListener exitListener);

    /**
     * The data type is an int code, and the extra details are string pairs.
     */
    void reportData(int dataType, HashMap<String, String> extras);

    /**
     * The order record carries price, coin ratio and role; the outcome arrives on paymentListener.
     */
    void pay(Context context, DSOrderBean orderBean, YXMResultListener paymentListener);

    void changeAccount(Context context, YXMResultListener switchListener);

    void logout(Context context);

    /**
     * Permissions the platform needs, which the game can request.
     */
    List<String> getChannelPermissionList();

    // 请选用当前activity 的生命周期方法
    void onCreate(Bundle savedInstanceState, Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onConfigurationChanged(Context context, Configuration newConfig);

    void onNewIntent(Intent intent);

    void onSaveInstanceState(Context context, Bundle outState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * The Context is passed along with the arrays Android gives to the activity.
     */
    void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults);

    // 打开实名认证
    int openRealNameUI();

    // 获取用户是否实名认证
    void getRealNameInfo(YXMResultListener realNameListener);
}
