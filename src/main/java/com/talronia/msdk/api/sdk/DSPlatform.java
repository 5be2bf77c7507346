/*
 * Adapts the Platform lifecycle (init, login, pay, exit, logout, account switch) to calls on the
 * YXSDK singleton. Each call wraps the caller's YXMResultListener in a YXSDKListener that logs
 * through BaseYXMCore and forwards the outcome. Init, login and account-switch results are also
 * written to the shared static flags BaseYXMCore.isInitSuccess and isLoginSuccess. Login data is
 * saved through MultiSDKUtils so that later calls can read it back by platformContext. Logout
 * reports to the inherited logoutListn field instead of a parameter, so that field must be set
 * before logout is called.
 */
package com.talronia.msdk.api.sdk;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.talronia.msdk.BaseYXMCore;
import com.talronia.msdk.api.DSOrderBean;
import com.talronia.msdk.api.InitBean;
import com.talronia.msdk.api.MultiSDKUtils;
import com.talronia.msdk.api.YXMResultListener;
import com.talronia.msdk.c.d;
import com.talronia.sdk.core.YXSDK;
import com.talronia.sdk.core.YXSDKListener;

/**
 * 渠道sdk接入类
 */
public class DSPlatform extends Platform {

    /**
     * Nothing extra is set up here; the overrides below read the inherited platformContext.
     */
    public DSPlatform(Context context, InitBean initBean, YXMResultListener initResultListener) {
        super(context, initBean, initResultListener);

    }

    /**
     * 初始化
     */
    @Override
    protected void initPlatform(final YXMResultListener initResultListener) {
        BaseYXMCore.sendLog("ds-DSPlatform --> initPlatform()");
        // The key read through MultiSDKUtils is passed through d.c, and the result is handed to
        // the YXSDK init call as its key string.
        final String keyJson = d.c(MultiSDKUtils.getKey(platformContext));
        YXSDK.getInstance().init(platformContext, keyJson, new YXSDKListener() {
            @Override
            public void onSuccess(Bundle data) {
                BaseYXMCore.sendLog("ds-DSPlatform --> initSuccess");
                // The flag is set before the listener fires, so code reacting to the callback
                // already sees the initialized state.
                BaseYXMCore.isInitSuccess = true;
                // The caller gets an empty Bundle; none of the SDK's init data is passed on.
                initResultListener.onSuccess(new Bundle());
            }

            @Override
            public void onFailture(int errorCode, String errorMessage) {
                BaseYXMCore.sendLog("ds-DSPlatform --> initFailure --> msg --> " + errorMessage);
                BaseYXMCore.isInitSuccess = false;
                initResultListener.onFailture(errorCode, errorMessage);
            }
        });

    }

    /**
     * 开始登陆[渠道登陆]
     */
    @Override
    protected void loginPlatform(final YXMResultListener loginResultListener) {
        BaseYXMCore.sendLog("ds-DSPlatform --> loginPlatform()");
        YXSDK.getInstance().login(platformContext, new YXSDKListener() {
            @Override
            public void onSuccess(Bundle data) {
                // The account is stored first, so the puid entry below is read back from the value
                // just saved rather than taken from data directly.
                MultiSDKUtils.setYXUserid(platformContext, data.getString("userid"));//用户id
                MultiSDKUtils.setYXUsername(platformContext, data.getString("username"));//账号
                MultiSDKUtils.setYXToken(platformContext, data.getString("token"));//token，验证用
                Bundle bundle = new Bundle();
                // The caller receives token, pid, gid and puid; pid and gid come from
                // MultiSDKUtils, not from the login result.
                bundle.putString("token", data.getString("token"));
                bundle.putString("pid", MultiSDKUtils.getPID(platformContext));
                bundle.putString("gid", MultiSDKUtils.getGID(platformContext));
                bundle.putString("puid", MultiSDKUtils.getYXUserid(platformContext));
                BaseYXMCore.sendLog("ds-DSPlatform --> loginSuccess");
                // The flag is set before the callback, so listeners already see the logged-in
                // state.
                BaseYXMCore.isLoginSuccess = true;
                loginResultListener.onSuccess(bundle);
            }

            @Override
            public void onFailture(int errorCode, String errorMessage) {
                BaseYXMCore.sendLog("ds-DSPlatform --> loginFailure --> msg --> " + errorMessage);
                BaseYXMCore.isLoginSuccess = false;
                loginResultListener.onFailture(errorCode, errorMessage);
            }
        });
    }

    /**
     * 支付[渠道支付]
     */
    @Override
    protected void payPlatform(final Context context, DSOrderBean order,
                               String moId, String payData, final YXMResultListener payResultListener) {
        BaseYXMCore.sendLog("ds-DSPlatform --> payPlatform()");
        // A null order fails at once with code 407, and the SDK is never called.
        if (order == null) {
            Log.e("DS", "SDK payPlatform(),order is NULL");
            payResultListener.onFailture(407, "订单信息不能为空");
            return;
        }
        // Arguments are positional: order id, product, coin name, server id and name, extension,
        // role id, role name and level, price, ratio, then moId.
        YXSDK.getInstance().pay(context,
                order.getCpOrderID(), order.getProductName(), order.getCoinName(),
                order.getRoleInfo().getServerId(), order.getRoleInfo().getServerName(),
                order.getCpExt(), order.getRoleInfo().getRoleId(),
                order.getRoleInfo().getRoleName(), order.getRoleInfo().getRoleLevel(),
                order.getPrice(), order.getRatio(), moId, new YXSDKListener() {
                    @Override
                    public void onSuccess(Bundle data) {
                        BaseYXMCore.sendLog("ds-DSPlatform --> paySuccess");
                        // Success carries an empty Bundle; whatever the SDK returns in data is
                        // dropped.
                        payResultListener.onSuccess(new Bundle());
                    }

                    @Override
                    public void onFailture(int errorCode, String errorMessage) {
                        BaseYXMCore.sendLog("ds-DSPlatform --> payFailure --> code --> "
                                + errorCode + " --> msg --> " + errorMessage);
                        payResultListener.onFailture(errorCode, errorMessage);
                    }
                });
    }

    /**
     * 退出游戏
     */
    @Override
    public void exitGame(Context context, final YXMResultListener exitListener) {
        // The base exit handling runs first, and then the SDK exit flow is started.
        super.exitGame(context, exitListener);
        BaseYXMCore.sendLog("ds-DSPlatform --> showExitDialog()");
        YXSDK.getInstance().exit(platformContext, new YXSDKListener() {
            @Override
            public void onSuccess(Bundle data) {
                BaseYXMCore.sendLog("ds-DSPlatform --> exitSuccess");
                exitListener.onSuccess(new Bundle());
            }

            @Override
            public void onFailture(int errorCode, String errorMessage) {
                BaseYXMCore.sendLog("ds-DSPlatform --> exitFailure --> msg --> " + errorMessage);
                // Every SDK exit failure is reported as 604; the SDK's own errorCode is replaced
                // and only the message is kept.
                exitListener.onFailture(604, errorMessage);
            }
        });
    }

    /**
     * 注销登录
     */
    @Override
    public void logout(Context context) {
        // 调用SDK登出
        if (logoutListn == null) {
            // With no listener there is nowhere to report the result, so the SDK logout is not
            // started.
            Log.e("DS", "登出回调未设置");
            return;
        }
        YXSDK.getInstance().logout(platformContext, new YXSDKListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                BaseYXMCore.sendLog("ds-DSPlatform --> logoutSuccess");
                logoutListn.onSuccess(new Bundle());
            }

            @Override
            public void onFailture(int errorCode, String errorMsg) {
                BaseYXMCore.sendLog("ds-DSPlatform --> logoutFailure --> msg --> " + errorMsg);
                // As with exit, failures are reported with the fixed code 604.
                logoutListn.onFailture(604, errorMsg);
            }
        });
    }

    /**
     * 切换账号
     */
    @Override
    public void changeAccount(Context context, final YXMResultListener listener) {
        // The base handling runs before the SDK switch is requested.
        super.changeAccount(context, listener);
        BaseYXMCore.sendLog("ds-DSPlatform --> changeAccount()");
        YXSDK.getInstance().changeAccount(platformContext, new YXSDKListener() {
            @Override
            public void onSuccess(Bundle data) {
                // The account is saved the same way as at login, so the new account overwrites the
                // stored user id, name and token.
                MultiSDKUtils.setYXUserid(platformContext, data.getString("userid"));//用户id
                MultiSDKUtils.setYXUsername(platformContext, data.getString("username"));//账号
                MultiSDKUtils.setYXToken(platformContext, data.getString("token"));//token，验证用
                Bundle bundle = new Bundle();
                // Unlike the login result, this Bundle has no puid entry.
                bundle.putString("token", data.getString("token"));
                bundle.putString("pid", MultiSDKUtils.getPID(platformContext));
                bundle.putString("gid", MultiSDKUtils.getGID(platformContext));
                BaseYXMCore.sendLog("ds-DSPlatform --> changeAccountSuccess");
                // A failed switch clears isLoginSuccess even if an earlier login succeeded.
                BaseYXMCore.isLoginSuccess = true;
                listener.onSuccess(bundle);
            }

            @Override
            public void onFailture(int errorCode, String errorMessage) {
                BaseYXMCore.sendLog("ds-DSPlatform --> changeAccountFailure --> msg --> " + errorMessage);
                BaseYXMCore.isLoginSuccess = false;
                listener.onFailture(errorCode, errorMessage);
            }
        });
    }
}
