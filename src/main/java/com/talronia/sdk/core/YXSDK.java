/*
 * A lazily created singleton that adapts CoreSDK's callbacks to YXSDKListener. init registers
 * CoreSDK's logout callback, which forwards to whichever listener logout last stored, and then
 * starts CoreSDK. login chains getAuthorizeCode into getToken. pay builds a PayInfo from the
 * order, and changeAccount runs logout and then login while keeping the game's logout listener.
 * logoutListener is the one shared state: logout and changeAccount write it, and the callback set
 * in init reads it, so logouts are reported only after init has run.
 */
package com.talronia.sdk.core;

import android.content.Context;
import android.os.Bundle;

import com.galratro.core.CoreSDK;
import com.galratro.core.common.bean.AuthorizeResult;
import com.galratro.core.common.bean.PayInfo;
import com.galratro.core.common.bean.TokenParam;
import com.galratro.core.common.bean.UnionToken;
import com.galratro.core.interfaces.ExitCallBack;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.usercenter.UserManager;
import com.galratro.core.utils.LogUtil;

/**
 * The channel SDK behind DSPlatform, over CoreSDK. Every failure is reported with code -1, except
 * a player who keeps playing at the exit prompt (1).
 */
public class YXSDK {
    /**
     * Created on the first getInstance; the synchronized getter keeps two threads from each making
     * one.
     */
    private static YXSDK instance;
    /**
     * Told when CoreSDK reports a logout: the caller of the last logout (or account change).
     */
    private YXSDKListener logoutListener;

    private YXSDK() {
    }

    public static synchronized YXSDK getInstance() {
        if (instance == null) {
            instance = new YXSDK();
        }
        return instance;
    }

    public void init(Context context, String keyJson, final YXSDKListener listener) {
        LogUtil.d("YXSDK init");
        // CoreSDK wants its logout callback before init.
        CoreSDK.getInstance().setLogoutCallBack(new UnionCallBack() {
            @Override
            public void onSuccess(Object data) {
                // Until logout or changeAccount has stored a listener, a logout that CoreSDK
                // reports is dropped.
                if (logoutListener != null) {
                    logoutListener.onSuccess(new Bundle());
                }
            }

            @Override
            public void onFailure(String msg) {
                if (logoutListener != null) {
                    logoutListener.onFailture(-1, msg);
                }
            }
        });
        // init's own result goes through answer(): an empty Bundle on success, code -1 on failure.
        CoreSDK.getInstance().init(context, answer(listener));
    }

    /**
     * Sign-in screens give an authorize code, the code gives the token: userid, username, token.
     */
    public void login(final Context context, final YXSDKListener listener) {
        // If either step fails, the listener gets code -1 and no Bundle.
        CoreSDK.getInstance().getAuthorizeCode(context, new UnionCallBack<AuthorizeResult>() {
            @Override
            public void onSuccess(AuthorizeResult result) {
                TokenParam tokenParam = new TokenParam();
                tokenParam.setAuthorize_code(result.getAuthorizeCode());
                CoreSDK.getInstance().getToken(context, tokenParam, new UnionCallBack<UnionToken>() {
                    @Override
                    public void onSuccess(UnionToken unionToken) {
                        Bundle bundle = new Bundle();
                        bundle.putString("userid", unionToken.getUser_id());
                        bundle.putString("username", unionToken.getUser_name());
                        // The Bundle key "token" carries the access token.
                        bundle.putString("token", unionToken.getAccess_token());
                        listener.onSuccess(bundle);
                    }

                    @Override
                    public void onFailure(String msg) {
                        listener.onFailture(-1, msg);
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                listener.onFailture(-1, msg);
            }
        });
    }

    /**
     * Pays the msdk order orderId: price in yuan becomes fen, ratio coins per yuan.
     */
    public void pay(Context context, String cpOrderId, String productName, String coinName,
                    String serverId, String serverName, String cpExt, String roleId, String roleName,
                    int roleLevel, float price, int ratio, String orderId, final YXSDKListener listener) {
        // roleLevel reaches only this log line; PayInfo gets no level.
        LogUtil.d("YXSDK pay cp order " + cpOrderId + ", role level " + roleLevel);
        PayInfo payInfo = new PayInfo();
        payInfo.setOut_trade_no(orderId);
        // Yuan to fen, rounded: a price of 6.0 gives 600.
        payInfo.setTotal_charge(Math.round(price * 100F));
        payInfo.setAccess_token(UserManager.getInstance().getUserInfo().getAccess_token());
        // The product name fills both the product id and the product name.
        payInfo.setProduct_id(productName);
        payInfo.setProduct_name(productName);
        // Coins bought are price times ratio, rounded: 6 yuan at ratio 10 gives 60.
        payInfo.setProduct_amount(Math.round(price * ratio));
        payInfo.setProduct_desc(coinName);
        payInfo.setRate(ratio);
        payInfo.setRole_id(roleId);
        payInfo.setRole_name(roleName);
        payInfo.setServer_id(serverId);
        payInfo.setServer_name(serverName);
        payInfo.setExtend(cpExt);
        // The currency code is fixed to CNY whatever the order says.
        payInfo.setCurrency_code("CNY");
        CoreSDK.getInstance().pay(context, payInfo, answer(listener));
    }

    public void exit(Context context, final YXSDKListener listener) {
        CoreSDK.getInstance().exit(context, new ExitCallBack() {
            @Override
            public void onContinueGame() {
                // Code 1 marks a player who keeps playing, so a caller can tell it apart from the
                // -1 errors.
                listener.onFailture(1, "user cancel.");
            }

            @Override
            public void onExitGame() {
                listener.onSuccess(new Bundle());
            }
        });
    }

    public void logout(Context context, YXSDKListener listener) {
        // Stored before the call so that the callback registered in init reaches this listener
        // when CoreSDK reports the logout.
        logoutListener = listener;
        CoreSDK.getInstance().logout(context);
    }

    /**
     * Logs the current user out, then shows the sign-in screens again.
     */
    public void changeAccount(final Context context, final YXSDKListener listener) {
        // The game's logout listener is saved because the logout call below overwrites the field
        // with this one-off listener.
        final YXSDKListener gameLogoutListener = logoutListener;
        logout(context, new YXSDKListener() {
            @Override
            public void onSuccess(Bundle data) {
                // Put back before login so that later logouts reach the game again; the failure
                // branch restores it the same way.
                logoutListener = gameLogoutListener;
                login(context, listener);
            }

            @Override
            public void onFailture(int errorCode, String errorMessage) {
                logoutListener = gameLogoutListener;
                listener.onFailture(errorCode, errorMessage);
            }
        });
    }

    /** Success with an empty bundle, failure as code -1 with the message. */
    private static UnionCallBack answer(final YXSDKListener listener) {
        // A raw UnionCallBack: whatever data CoreSDK passes is dropped.
        return new UnionCallBack() {
            @Override
            public void onSuccess(Object data) {
                listener.onSuccess(new Bundle());
            }

            @Override
            public void onFailure(String msg) {
                listener.onFailture(-1, msg);
            }
        };
    }
}
