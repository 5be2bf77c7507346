package com.galratro.core.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.galratro.core.CoreSDK;
import com.galratro.core.common.CommonCallbacks;
import com.galratro.core.common.bean.AuthorizeResult;
import com.galratro.core.common.bean.FeedbackInfo;
import com.galratro.core.common.bean.SdkInfo;
import com.galratro.core.common.bean.ServiceInfo;
import com.galratro.core.common.bean.TokenParam;
import com.galratro.core.common.bean.UnionToken;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.core.interfaces.ExitCallBack;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.manager.SdkServiceInfoManager;
import com.galratro.core.server.login.LoginManager;
import com.galratro.core.server.login.LoginResponse;
import com.galratro.core.usercenter.UserManager;
import com.galratro.core.utils.HttpUtil;
import com.galratro.core.utils.JrttUtil;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.PreferenceUtil;
import com.galratro.ui2.activity.FragmentContainerActivity;
import com.galratro.ui2.activity.dialog.BindIDCardDialog;
import com.galratro.ui2.activity.dialog.BindPhoneDialog;
import com.galratro.ui2.activity.dialog.LoginDialog;
import com.sdk.invoke.InvokeUi;

import java.util.Map;

/**
 * The work behind CoreSDK: server calls of the user server, the sign-in screens and the SDK's
 * prompts. Server answers are handed on on the main thread.
 */
public class LogicAction {

    private static final String TAG = "LogicAction";
    private static final String USER_URL = "https://userapi.example/users?_action=";

    private Application mApplication;
    private Context mContext;

    public void setApplication(Application application) {
        mApplication = application;
    }

    /**
     * The game's activity (or other context) that CoreSDK.init was given.
     */
    public void setActivity(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public Activity getActivity() {
        return mContext instanceof Activity ? (Activity) mContext : null;
    }

    /**
     * Server init: its answer gives the customer service contacts. Toutiao reporting starts here
     * when the settings give a toutiao app id.
     */
    public void init(final InitInnerCallback initInnerCallback) {
        if (SdkInfo.getInstance().isJrttAid()) {
            JrttUtil.init(mContext.getApplicationContext(), SdkInfo.getInstance().getJrttAppId(),
                    SdkInfo.getInstance().getJrttChannel());
        }
        request("init", ServiceInfo.getServerPublicParams(), FeedbackInfo.class,
                new UnionCallBack<FeedbackInfo>() {
                    @Override
                    public void onSuccess(FeedbackInfo feedbackInfo) {
                        SdkServiceInfoManager.getInstance().setFeedbackInfo(feedbackInfo);
                        initInnerCallback.onSuccess(feedbackInfo);
                    }

                    @Override
                    public void onFailure(String msg) {
                        initInnerCallback.onFailure(msg);
                    }
                });
    }

    /**
     * With a saved current account the quick sign-in shows (a LoginDialog over the game activity,
     * or LoginFragment in its own screen when the context is not an activity); without one the
     * account sign-in opens. The screens report to CoreSDK.sGetAuthorizeCodeInnerCallback.
     */
    public void getAuthorizeCode(Context context, LoginManager.GetAuthorizeCodeInnerCallback callBack) {
        CoreSDK.sGetAuthorizeCodeInnerCallback = callBack;
        UserDao userDao = UserDao.getInstance(context);
        String current = userDao.findPassword("cur");
        if (TextUtils.isEmpty(current) || !userDao.findUserAccount(current)) {
            new InvokeUi().invokeMain(context, null);
        } else if (context instanceof Activity) {
            new LoginDialog().show(((Activity) context).getFragmentManager(), "LoginDialog");
        } else {
            InvokeUi.invokeFragmentCommonContainer(context, FragmentContainerActivity.TYPE_LOGIN);
        }
    }

    /**
     * Deprecated login: the same sign-in screens, then the code is exchanged for the token
     * (CoreSDK.getToken, so the user is kept as after getToken).
     */
    public void login(final Context context, final LoginManager.LoginInnerCallback loginCallBack) {
        getAuthorizeCode(context, LoginManager.getInstance().new GetAuthorizeCodeInnerCallback(
                new UnionCallBack<AuthorizeResult>() {
                    @Override
                    public void onSuccess(final AuthorizeResult authorizeResult) {
                        TokenParam tokenParam = new TokenParam();
                        tokenParam.setAuthorize_code(authorizeResult.getAuthorizeCode());
                        CoreSDK.getInstance().getToken(context, tokenParam, new UnionCallBack<UnionToken>() {
                            @Override
                            public void onSuccess(UnionToken unionToken) {
                                loginCallBack.onSuccess(new LoginResponse(authorizeResult, unionToken));
                            }

                            @Override
                            public void onFailure(String msg) {
                                loginCallBack.onFailure(msg);
                            }
                        });
                    }

                    @Override
                    public void onFailure(String msg) {
                        loginCallBack.onFailure(msg);
                    }
                }));
    }

    /**
     * First open: the one-key register screen, which signs the new account in.
     */
    public void autoLoginAtFirstTime(UnionCallBack<AuthorizeResult> callBack) {
        CoreSDK.sGetAuthorizeCodeInnerCallback = LoginManager.getInstance().new GetAuthorizeCodeInnerCallback(callBack);
        InvokeUi.invokeFragmentCommonContainer(mContext != null ? mContext : mApplication,
                FragmentContainerActivity.TYPE_ONE_KEY_REGISTER);
    }

    public void getToken(Context context, TokenParam tokenParam, final UnionCallBack<UnionToken> callBack) {
        Map<String, Object> params = ServiceInfo.getServerPublicParams();
        params.put("authorize_code", tokenParam.getAuthorize_code());
        request("token", params, UnionToken.class, callBack);
    }

    /**
     * Ends the signed-in user's session on the server.
     */
    public void logout(Context context, final UnionCallBack callBack) {
        UnionUserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo == null) {
            callBack.onFailure("please login first");
            return;
        }
        Map<String, Object> params = ServiceInfo.getServerPublicParams();
        params.put("access_token", userInfo.getAccess_token());
        request("logout", params, Object.class, callBack);
    }

    /**
     * The bind-phone prompt; a forced one has no way back. An optional one is left out once the
     * player turned "remind me next time" off.
     */
    public void showBindTelWindow(Context context, boolean forced, UserInfo userInfo) {
        if (!forced && !PreferenceUtil.getBoolean(context, "is_remind_bind_phone", true)) {
            return;
        }
        BindPhoneDialog dialog = new BindPhoneDialog();
        dialog.setAccessToken(userInfo.getToken());
        dialog.setUid(userInfo.getUid());
        dialog.setWindowCancelable(!forced);
        dialog.show(activityOf(context).getFragmentManager(), "BindPhoneDialog");
    }

    /**
     * The real-name prompt; a forced one has no way back.
     */
    public void showBindIDCardWindow(Context context, boolean forced, UserInfo userInfo) {
        BindIDCardDialog dialog = new BindIDCardDialog();
        dialog.setAccessToken(userInfo.getToken());
        dialog.setUid(userInfo.getUid());
        dialog.setWindowCancelable(!forced);
        dialog.show(activityOf(context).getFragmentManager(), "BindIDCardDialog");
    }

    /**
     * Creates the order on the server, then shows its pay page in a PayDialog that UIUtils keeps;
     * a refused order goes to CoreSDK.sPayInnerCallback.
     */
    public void pay(final Context context, final UnionUserInfo unionUserInfo,
                    final com.galratro.core.common.bean.PayInfo payInfo) {
        com.galratro.core.server.pay.PayManager.getInstance().createOrder(context, unionUserInfo, payInfo,
                new UnionCallBack<String>() {
                    @Override
                    public void onSuccess(String url) {
                        com.galratro.ui.pay.PayDialog payDialog =
                                new com.galratro.ui.pay.PayDialog(activityOf(context), unionUserInfo, payInfo, url);
                        com.galratro.UIUtils.getInstance().setPayDialog(payDialog);
                        payDialog.show();
                    }

                    @Override
                    public void onFailure(String msg) {
                        CoreSDK.sPayInnerCallback.onFailure(msg);
                    }
                });
    }

    /**
     * Asks the player to continue or leave the game; Back means continue. The answer goes to
     * CoreSDK.sExitInnerCallback.
     */
    public void exit(Context context) {
        new AlertDialog.Builder(activityOf(context))
                .setMessage("确定要退出游戏吗？")
                .setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CoreSDK.sExitInnerCallback.onExitGame();
                    }
                })
                .setNegativeButton("继续游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CoreSDK.sExitInnerCallback.onContinueGame();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        CoreSDK.sExitInnerCallback.onContinueGame();
                    }
                })
                .show();
    }

    /**
     * Dialogs show over the given activity, or else over the game activity init was given.
     */
    private Activity activityOf(Context context) {
        return context instanceof Activity ? (Activity) context : getActivity();
    }

    /**
     * A signed call of the user server; state 1 gives the answer's data, else the server's msg is
     * the failure (HttpUtil.postForData, on the main thread).
     */
    private <T> void request(String action, Map<String, Object> params, Class<T> dataClass,
                             UnionCallBack<T> callBack) {
        HttpUtil.getInstance().postForData(USER_URL + action, params, dataClass, callBack);
    }

    /**
     * Hands an answer on to the game's callback and logs it.
     */
    abstract static class ForwardingCallback implements UnionCallBack {
        private final String mName;
        private final UnionCallBack mCallBack;

        ForwardingCallback(String name, UnionCallBack callBack) {
            mName = name;
            mCallBack = callBack;
        }

        @Override
        public void onSuccess(Object o) {
            LogUtil.d(TAG, mName + " success");
            mCallBack.onSuccess(o);
        }

        @Override
        public void onFailure(String msg) {
            LogUtil.e(TAG, mName + " fail: " + msg);
            mCallBack.onFailure(msg);
        }
    }

    public class InitInnerCallback extends ForwardingCallback {

        public InitInnerCallback(UnionCallBack callBack) {
            super("init", callBack);
            CommonCallbacks.getInstance().setInitCallBack(this);
        }
    }

    public class LogoutInnerCallback extends ForwardingCallback {

        public LogoutInnerCallback(UnionCallBack callBack) {
            super("logout", callBack);
            CommonCallbacks.getInstance().setLogoutCallBack(this);
        }
    }

    public class ExitInnerCallback implements ExitCallBack {
        private final ExitCallBack mCallBack;

        public ExitInnerCallback(ExitCallBack callBack) {
            mCallBack = callBack;
            CommonCallbacks.getInstance().setExitCallBack(this);
        }

        @Override
        public void onContinueGame() {
            LogUtil.d(TAG, "continue game");
            mCallBack.onContinueGame();
        }

        @Override
        public void onExitGame() {
            LogUtil.d(TAG, "exit game");
            mCallBack.onExitGame();
        }
    }
}
