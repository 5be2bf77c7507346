/*
 * Base for one channel behind BaseYXMCore, implementing YXMSdkInterface. login is handed to the
 * channel's loginPlatform. pay first creates the order on the msdk server and only then calls
 * payPlatform. The constructor stores the context and InitBean and then calls initPlatform, so a
 * subclass's initPlatform runs before that subclass's own field initialisers and constructor body.
 * The lifecycle methods and the other optional calls only write a log line through
 * BaseYXMCore.sendLog unless a channel overrides them. logout reports to the listener stored by
 * setLogoutListener, so that listener has to be set first for the game to hear of a logout.
 */
package com.talronia.msdk.api.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.talronia.msdk.BaseYXMCore;
import com.talronia.msdk.api.DSOrderBean;
import com.talronia.msdk.api.InitBean;
import com.talronia.msdk.api.MRequestCallBack;
import com.talronia.msdk.api.MRequestManager;
import com.talronia.msdk.api.YXMResultListener;
import com.talronia.msdk.api.YXMSdkInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One channel behind BaseYXMCore. A channel gives init, login and pay; everything else has a
 * default here that a channel overrides when it has its own.
 */
public abstract class Platform implements YXMSdkInterface {
    /**
     * login drops its context argument and hands loginPlatform only the listener, so a channel's
     * login has this field, set here or by setContext, as its context.
     */
    protected Context platformContext;
    protected InitBean initBean;
    /**
     * Null until setLogoutListener runs; while it is null, logout does nothing.
     */
    protected YXMResultListener logoutListn;

    public Platform(Context context, InitBean initBean, YXMResultListener initListener) {
        this.platformContext = context;
        this.initBean = initBean;
        // Runs during construction: fields that the subclass initialises itself still hold their
        // defaults here.
        initPlatform(initListener);
    }

    protected abstract void initPlatform(YXMResultListener initListener);

    protected abstract void loginPlatform(YXMResultListener loginListener);

    /**
     * moId and data come from the order the msdk server created in pay; data is the server's mdata
     * object as JSON text.
     */
    protected abstract void payPlatform(Context context, DSOrderBean order, String moId, String data, YXMResultListener payListener);

    @Override
    public void setContext(Context context) {
        platformContext = context;
    }

    @Override
    public void setLogoutListener(YXMResultListener logoutListener) {
        logoutListn = logoutListener;
    }

    @Override
    public void login(Context context, YXMResultListener loginListener) {
        loginPlatform(loginListener);
    }

    /**
     * Creates the order on the msdk server first; the channel pays that order (its id and pay data).
     */
    @Override
    public void pay(final Context context, final DSOrderBean order, final YXMResultListener payListener) {
        // The channel is reached only after the server answers, and every failure path here ends
        // in payListener.onFailture with code -1.
        new MRequestManager(context).createOrderRequst(order, new MRequestCallBack() {
            @Override
            public void onRequestSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Any state other than 1 counts as a refused order, and so does a missing
                    // state, for which optInt gives 0. The server's msg goes to the game.
                    if (json.optInt("state") != 1) {
                        payListener.onFailture(-1, json.optString("msg"));
                        return;
                    }
                    // getJSONObject and getString throw JSONException when data, moId or mdata is
                    // missing, and the catch below turns that into a parse failure.
                    JSONObject data = json.getJSONObject("data");
                    payPlatform(context, order, data.getString("moId"), data.getJSONObject("mdata").toString(), payListener);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed answer reaches the game as code -1 with a fixed message.
                    payListener.onFailture(-1, "解析订单失败");
                }
            }

            @Override
            public void onRequestError(String msg) {
                // A request error passes its message through unchanged.
                payListener.onFailture(-1, msg);
            }
        }, true);
    }

    @Override
    public void exitGame(Context context, YXMResultListener exitListener) {
        // The default exit only logs and does not call exitListener.
        BaseYXMCore.sendLog("Platform --> exitGame");
    }

    /**
     * A channel without a logout of its own only tells the game.
     */
    @Override
    public void logout(Context context) {
        // Success carries an empty Bundle.
        if (logoutListn != null) {
            logoutListn.onSuccess(new Bundle());
        }
    }

    @Override
    public void changeAccount(Context context, YXMResultListener switchListener) {
        // The default does not call switchListener.
        BaseYXMCore.sendLog("Platform --> changeAccount");
    }

    @Override
    public void reportData(int dataType, HashMap<String, String> param) {
        BaseYXMCore.sendLog("Platform --> reportData " + dataType + " " + param);
    }

    @Override
    public void getRealNameInfo(YXMResultListener realNameListener) {
        // The failure is reported at once, synchronously, with code -1.
        realNameListener.onFailture(-1, "not supported");
    }

    /**
     * -1: the channel has no real-name screen.
     */
    @Override
    public int openRealNameUI() {
        return -1;
    }

    @Override
    public List<String> getChannelPermissionList() {
        // A new empty list on each call.
        return new ArrayList<>();
    }

    /**
     * This and the lifecycle defaults below only log, so a channel overrides just the callbacks it
     * needs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        BaseYXMCore.sendLog("Platform --> onCreate");
    }

    @Override
    public void onStart(Activity activity) {
        BaseYXMCore.sendLog("Platform --> onStart");
    }

    @Override
    public void onResume(Activity activity) {
        BaseYXMCore.sendLog("Platform --> onResume");
    }

    @Override
    public void onPause(Activity activity) {
        BaseYXMCore.sendLog("Platform --> onPause");
    }

    @Override
    public void onStop(Activity activity) {
        BaseYXMCore.sendLog("Platform --> onStop");
    }

    @Override
    public void onDestroy(Activity activity) {
        BaseYXMCore.sendLog("Platform --> onDestroy");
    }

    @Override
    public void onRestart(Activity activity) {
        BaseYXMCore.sendLog("Platform --> onRestart");
    }

    @Override
    public void onConfigurationChanged(Context context, Configuration newConfig) {
        BaseYXMCore.sendLog("Platform --> onConfigurationChanged");
    }

    @Override
    public void onNewIntent(Intent intent) {
        BaseYXMCore.sendLog("Platform --> onNewIntent");
    }

    @Override
    public void onSaveInstanceState(Context context, Bundle outState) {
        BaseYXMCore.sendLog("Platform --> onSaveInstanceState");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two codes are logged; the result Intent is not used.
        BaseYXMCore.sendLog("Platform --> onActivityResult " + requestCode + " " + resultCode);
    }

    @Override
    public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        BaseYXMCore.sendLog("Platform --> onRequestPermissionsResult " + requestCode);
    }
}
