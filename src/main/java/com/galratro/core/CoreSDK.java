/*
 * Acts as the single entry point through which a game drives the SDK: application startup, init,
 * login and token retrieval, identity checks, payment, logout, exit and forwarded activity
 * lifecycle events. Most work is delegated to one LogicAction owned by the instance, and results
 * return through the caller's UnionCallBack, often wrapped in static inner callbacks that other
 * SDK classes can reach. mUserInfo holds the logged-in user: onLoginRsp and onGetTokenCompleted
 * set it, pay and checkIdentity require it, and a successful logout clears it. setLogoutCallBack
 * must be called before init, and init must succeed before onLoginRsp or onGetTokenCompleted,
 * because both dereference the adapter that init creates.
 */
package com.galratro.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galratro.core.action.LogicAction;
import com.galratro.core.adapter.UserCenterAdapter;
import com.galratro.core.common.bean.AuthorizeResult;
import com.galratro.core.common.bean.IdentityResult;
import com.galratro.core.common.bean.PayInfo;
import com.galratro.core.common.bean.ResponseData;
import com.galratro.core.common.bean.RoleInfo;
import com.galratro.core.common.bean.SdkInfo;
import com.galratro.core.common.bean.ServiceInfo;
import com.galratro.core.common.bean.TokenParam;
import com.galratro.core.common.bean.UnionToken;
import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.db.UserDao;
import com.galratro.core.floatview.FloatManager;
import com.galratro.core.httpServer.ReportHttpHelper;
import com.galratro.core.interfaces.ExitCallBack;
import com.galratro.core.interfaces.IActivityLifecycle;
import com.galratro.core.interfaces.IUnionSdk;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.log.RocketLog;
import com.galratro.core.server.login.LoginManager;
import com.galratro.core.server.login.LoginResponse;
import com.galratro.core.server.observer.EventMessage;
import com.galratro.core.server.observer.ObserverManager;
import com.galratro.core.server.pay.PayManager;
import com.galratro.core.usercenter.UserManager;
import com.galratro.core.utils.DensityUtils;
import com.galratro.core.utils.GDTUtil;
import com.galratro.core.utils.HttpUtil;
import com.galratro.core.utils.JrttUtil;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.PreferenceUtil;
import com.galratro.core.utils.UiUtil;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Implements both the public SDK calls and the activity lifecycle hooks, so the host forwards
 * Application and Activity events into the same instance that holds the login state.
 */
public class CoreSDK implements IActivityLifecycle, IUnionSdk {

    /**
     * Created lazily by getInstance and then reused, so every caller shares one LogicAction and
     * one login state.
     */
    private static CoreSDK sInstance;
    /**
     * Assigned once in the constructor and never replaced; getActivity and getContext read through
     * it, so they return whatever init or onApplicationCreated stored there.
     */
    private LogicAction mLogicAction;
    /**
     * Null means no user is logged in: pay then only shows a toast and checkIdentity fails with
     * "UnionSDK not init yet".
     */
    private UnionUserInfo mUserInfo;
    private String TAG = getClass().getSimpleName();
    /**
     * These callbacks are static so other SDK classes can reach the game's callbacks without a
     * CoreSDK reference; each one is replaced on every call of its matching method, so only the
     * most recent caller is notified.
     */
    public static LogicAction.LogoutInnerCallback sLogoutInnerCallback = null;
    public static LogicAction.ExitInnerCallback sExitInnerCallback = null;
    public static PayManager.PayInnerCallback sPayInnerCallback = null;
    /**
     * Set only by the deprecated login, which replaces it on each call.
     */
    private static LoginManager.LoginInnerCallback sLoginInnerCallback = null;
    public static LoginManager.GetAuthorizeCodeInnerCallback sGetAuthorizeCodeInnerCallback = null;
    /**
     * logout sets this flag to false on success; its read is kept apart from mUserInfo, which pay
     * and checkIdentity use instead.
     */
    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    private boolean isLogin = false;
    /**
     * Created by init from the init context and used to show, hide and release the float window
     * and to receive activity results; most callers null-check it, but onLoginRsp and
     * onGetTokenCompleted call it directly.
     */
    public UserCenterAdapter mUserCenterAdpater;

    public Activity getActivity() {
        return mLogicAction.getActivity();
    }

    public Context getContext() {
        return mLogicAction.getContext();
    }

    /**
     * Private so that instances are created only through getInstance.
     */
    private CoreSDK() {
        mLogicAction = new LogicAction();
    }

    public static CoreSDK getInstance() {
        if (sInstance == null) {
            sInstance = new CoreSDK();
        }
        return sInstance;
    }

    /**
     * A null callback throws at once instead of failing later, because init refuses to run while
     * sLogoutInnerCallback is unset.
     */
    @Override
    public void setLogoutCallBack(UnionCallBack logoutCallBack) {
        LogUtil.d("UnionSDK setLogoutCallBack");
        if (logoutCallBack == null) {
            String errMsg = "UnionSDK logout fail,UnionCallBack can not be null";
            throw new RuntimeException(errMsg);
        }
        sLogoutInnerCallback = mLogicAction.new LogoutInnerCallback(logoutCallBack);
    }

    /**
     * Stays true until GDTUtil.onResume reports success, so every activity resume retries the
     * report until one attempt succeeds; after that no later resume posts it again while the
     * process lives.
     */
    private boolean gdtResumePending = true;
    /**
     * Order matters: SdkInfo must be initialized before the GDT values are read from it, and
     * logging setup failures are caught so they cannot stop the rest of startup.
     */
    @Override
    public void onApplicationCreated(Application app) {

        DensityUtils.setDensity(app);

        try {
            RocketLog.getInstance().init(app.getApplicationContext());
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        mLogicAction.setApplication(app);
        SdkInfo.getInstance().init(app);

        // Each value counts as invalid when it is empty or equals "11111"; any single invalid
        // value keeps GDT disabled.
        String gdtActionSetId = SdkInfo.getInstance().getGDTActionSetId();
        String gdtAppSecret = SdkInfo.getInstance().getGDTAppSecret();
        String gdtChannelId = SdkInfo.getInstance().getGDTChannelId();

        //广点通数据，参数错误的处理方式。
        if(TextUtils.isEmpty(gdtActionSetId) || "11111".equals(gdtActionSetId)
                || TextUtils.isEmpty(gdtAppSecret) || "11111".equals(gdtAppSecret)
                || TextUtils.isEmpty(gdtChannelId) || "11111".equals(gdtChannelId)){
            // The invalid-parameter report is sent at most once per install: gdt_first_open
            // defaults to true and is set to false right after reporting. Example: on a first
            // launch with an empty action set id the report goes out with error 参数错误; on the next
            // launch nothing is sent and GDT stays disabled.
            boolean isFirst = PreferenceUtil.getBoolean(app.getApplicationContext(), "gdt_first_open", true);
            if(isFirst){
                Map<String, String> gdtParam = new HashMap<>();
                gdtParam.put("gdt_action_id", gdtActionSetId);
                gdtParam.put("gdt_action_key", gdtAppSecret);
                gdtParam.put("gdt_action_channel", gdtChannelId);

                Map<String, String> data = new HashMap<>();
                data.put("error", "参数错误");

                ReportHttpHelper.getInstance().report("active", "gdt", gdtParam, data);
                PreferenceUtil.putBoolean(app.getApplicationContext(), "gdt_first_open", false);
            }

        }else{
            // GDT is enabled and initialized only when all three values passed the check above.
            SdkInfo.getInstance().setGDTEnable(true);
            GDTUtil.init(app, gdtActionSetId, gdtAppSecret, gdtChannelId);
        }

        // Registered last, after GDTUtil.init has had its chance to run, so the first resume
        // callback can report to an initialized GDTUtil.
        registerActivityLifecycle(app);
    }

    private void registerActivityLifecycle(Application app){

        // Only onActivityResumed does any work; the other callbacks are empty.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if(gdtResumePending){
                    // The Handler is created on the thread running the lifecycle callback, and the
                    // report is posted 600 ms after the resume. Several resumes inside that window
                    // each post their own report, since the flag is cleared only when GDTUtil
                    // reports success.
                    new Handler().postDelayed(new Runnable(){
                        public void run() {

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    GDTUtil.onResume(new GDTUtil.GDTListener() {
                                        @Override
                                        public void onSuccess() {
                                            // Runs only on success, so a failed report leaves the
                                            // flag set and the next resume tries again.
                                            gdtResumePending = false;
                                        }
                                    });
                                }
                            });

                        }
                    }, 600);
                }

            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

    }

    private void closeAndroidPDialog(){
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttachBaseContext(Context base) {

    }

    @Override
    public void init(final Context context, UnionCallBack innerCallback) {
        LogUtil.d("UnionSDK init");
        final LogicAction.InitInnerCallback initInnerCallback = mLogicAction.new InitInnerCallback(innerCallback);
        if(innerCallback == null){
            String errMsg = "UnionSDK init fail,UnionCallBack can not be null";
            throw new RuntimeException(errMsg);
        }
        if(context == null){
            String msg = "UnionSDK init fail,context can not be null";
            LogUtil.e(msg);
            initInnerCallback.onFailure(msg);
        }else{
            if(sLogoutInnerCallback == null){
                String msg = "UnionSDK init fail,請把setLogoutCallBack放在init接口前調用";
                LogUtil.e(msg);
                initInnerCallback.onFailure(msg);
                return;
            }
            mLogicAction.setActivity(context);
            mLogicAction.init(initInnerCallback);
            // The adapter is created only on this path; when init fails, later calls to onLoginRsp
            // or onGetTokenCompleted meet a null adapter.
            mUserCenterAdpater = new UserCenterAdapter(context);
        }
    }

    @Override
    public void autoLoginAtFirstTime(final Context context, final UnionCallBack<AuthorizeResult> authorizeCallBack){

        boolean isFirstOpen = PreferenceUtil.getBoolean(context, "is_first_open", true);
        PreferenceUtil.putBoolean(context, "is_first_open", false);
        boolean autoLoginAtFirstTime = SdkInfo.getInstance().isAutoLoginAtFirstTime();

        if(isFirstOpen && autoLoginAtFirstTime){
            mLogicAction.autoLoginAtFirstTime(new UnionCallBack<AuthorizeResult>() {
                @Override
                public void onSuccess(AuthorizeResult authorizeResult) {
                    if(authorizeCallBack != null){
                        authorizeCallBack.onSuccess(authorizeResult);
                    }
                }

                @Override
                public void onFailure(String s) {
                    if(authorizeCallBack != null){
                        authorizeCallBack.onFailure(s);
                    }
                }
            });
        }else{
            if(authorizeCallBack != null){
                authorizeCallBack.onFailure("auto login is unsupported");
            }
        }
        return;
    }

    @Deprecated
    public void login(final Context context, UnionCallBack<LoginResponse> loginCallBack) {
        LogUtil.d("UnionSDK login");
        sLoginInnerCallback = LoginManager.getInstance().new LoginInnerCallback(loginCallBack);
        if(loginCallBack == null){
            String errMsg = "UnionCallBack<LoginResponse> can not be null.";
            throw new RuntimeException(errMsg);
        }else if(context == null){
            String msg = "UnionSDK login fail,context can not be null";
            LogUtil.e(msg);
            sLoginInnerCallback.onFailure(msg);
        }else{
            mLogicAction.login(context, sLoginInnerCallback);
        }
    }

    @Override
    public void getAuthorizeCode(Context context, UnionCallBack<AuthorizeResult> authorizeCallBack){
        LogUtil.d("UnionSDK getAuthorizeCode");
        if(isLogin()){
        }
        sGetAuthorizeCodeInnerCallback = LoginManager.getInstance().new GetAuthorizeCodeInnerCallback(authorizeCallBack);
        if(authorizeCallBack == null){
            String errMsg = "UnionCallBack<AuthorizeResult> can not be null.";
            throw new RuntimeException(errMsg);
        }else if(context == null){
            String msg = "UnionSDK getAuthorizeCode fail,context can not be null";
            LogUtil.e(msg);
            sGetAuthorizeCodeInnerCallback.onFailure(msg);
        }else{
            mLogicAction.getAuthorizeCode(context, sGetAuthorizeCodeInnerCallback);
        }
    }

    @Override
    public void getToken(final Context context, TokenParam tokenParam, final UnionCallBack<UnionToken> unionCallBack) {

        if(unionCallBack == null){
            String errMsg = "UnionCallBack<UnionToken> can not be null.";
            throw new RuntimeException(errMsg);
        }else if(context == null){
            String msg = "UnionSDK getToken fail,context can not be null";
            LogUtil.e(msg);
            unionCallBack.onFailure(msg);
        }else{
            // A null tokenParam fails through the callback and returns before LogicAction is
            // called.
            if(tokenParam == null){
                String msg = "UnionSDK getToken fail,tokenParam can not be null";
                LogUtil.e(msg);
                unionCallBack.onFailure(msg);
                return;
            }
            mLogicAction.getToken(context, tokenParam, new UnionCallBack<UnionToken>() {
                @Override
                public void onSuccess(UnionToken unionToken) {
                    onGetTokenCompleted(context, unionToken, unionCallBack);
                }

                @Override
                public void onFailure(String s) {
                    if(unionCallBack != null){
                        unionCallBack.onFailure(s);
                    }
                }
            });
        }
    }

    /**
     * Turns the token into the current user, updates every holder of the user, may prompt for
     * phone binding, shows the float window, reports the login to both attribution tools and only
     * then calls back with the same token.
     */
    private void onGetTokenCompleted(Context context, UnionToken unionToken, UnionCallBack<UnionToken> onGetTokenCompletedCallback){

        LogUtil.d("UnionSDK onGetTokenCompleted");

        UnionUserInfo unionUserInfo = new UnionUserInfo();
        unionUserInfo.setAccess_token(unionToken.getAccess_token());
        unionUserInfo.setUnion_user_id(unionToken.getUser_id());
        unionUserInfo.setUnion_user_account(unionToken.getUser_name());
        unionUserInfo.setVip(unionToken.isShow_vip_button());

        LogUtil.d("UnionSDK UnionUserInfo = " + unionUserInfo);
        // Overwrites the account just taken from the token with the value UserDao stores under
        // "cur", so the account logged above can differ from the one that is kept.
        unionUserInfo.setUnion_user_account(UserDao.getInstance(context.getApplicationContext()).findPassword("cur"));
        mUserCenterAdpater.setUserInfo(unionUserInfo);
        mUserInfo = unionUserInfo;
        UserManager.getInstance().setUserInfo(mUserInfo);

        // bind_phone_alter selects the prompt: -1 shows none, 0 shows the forced phone-binding
        // window, and any other value shows the optional one. Example: a value of 1 opens
        // showBindTelWindow with false.
        if (unionToken.getBind_phone_alter() != -1) {
            UserInfo userInfo = new UserInfo();
            userInfo.setUserAccount(unionUserInfo.getUnion_user_account());
            userInfo.setUid(unionUserInfo.getUnion_user_id());
            userInfo.setToken(unionUserInfo.getAccess_token());
            if (unionToken.getBind_phone_alter() == 0) {
                //这里说明需要强制绑定手机号
                mLogicAction.showBindTelWindow(context,true,userInfo);
            } else {
                mLogicAction.showBindTelWindow(context,false,userInfo);
            }
        }
        if (mUserCenterAdpater != null) {
            LogUtil.d(TAG,"showFloatWindow");
            mUserCenterAdpater.showFloatWindow();
        }

        // Both attribution tools receive the union user id, not the account name.
        JrttUtil.setLogin(unionUserInfo.getUnion_user_id());
        GDTUtil.setLogin(unionUserInfo.getUnion_user_id());

        if(onGetTokenCompletedCallback != null){
            onGetTokenCompletedCallback.onSuccess(unionToken);

        }
    }

    @Override
    public void checkIdentity(final Context context, final UnionCallBack<IdentityResult> identityUnionCallBack) {

        if(identityUnionCallBack == null){
            String errMsg = "UnionCallBack<UnionToken> can not be null.";
            throw new RuntimeException(errMsg);
        }else if(context == null){
            String msg = "UnionSDK getToken fail,context can not be null";
            LogUtil.e(msg);
            identityUnionCallBack.onFailure(msg);
        }else{

            if(mUserInfo == null){
                String msg = "UnionSDK not init yet";
                LogUtil.e(msg);
                if(identityUnionCallBack != null){
                    identityUnionCallBack.onFailure(msg);
                }
                return;
            }

            // The sign is computed over the public params plus access_token and added afterwards,
            // so it is not part of its own input; moving the put before getSign would change the
            // signature.
            Map<String, Object> dataMap = ServiceInfo.getServerPublicParams();
            dataMap.put("access_token", mUserInfo.getAccess_token());
            String sign = ServiceInfo.getSign(dataMap);
            dataMap.put("sign", sign);

            HttpUtil.getInstance().postFormData("https://userapi.example/users?_action=identity", dataMap, new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            identityUnionCallBack.onFailure("网络错误～");
                        }
                    });
                    LogUtil.e("UnionSDK",e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    LogUtil.d(TAG, response.toString());
                    // The body is read once into a string here, since an OkHttp response body can
                    // be consumed only once and is logged and parsed from this copy.
                    String body = response.body().string();
                    LogUtil.d("response body = " + body);
                    // Three outcomes: HTTP 200 with state 1 delivers the data, HTTP 200 with any
                    // other state delivers the server's msg, and any other HTTP code delivers the
                    // fixed server-error text.
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        Gson gson = new Gson();
                        // The TypeToken keeps the generic parameter, so Gson builds an
                        // IdentityResult inside ResponseData instead of a plain map.
                        Type type = new TypeToken<ResponseData<IdentityResult>>(){}.getType();
                        final ResponseData<IdentityResult> responseData = gson.fromJson(body, type);

                        if(responseData.getState() == 1){

                            final IdentityResult data = responseData.getData();
                            ((Activity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    identityUnionCallBack.onSuccess(data);
                                }
                            });
                        }else{
                            final String msg = responseData.getMsg();
                            ((Activity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    identityUnionCallBack.onFailure(msg);
                                }
                            });
                        }

                    }else {
                        String message = response.message();
                        LogUtil.e(TAG , "server response message : " + message);

                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                identityUnionCallBack.onFailure("服务器出错了～");
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onLoginRsp(Context context, UnionUserInfo unionUserInfo) {

        LogUtil.d("UnionSDK onLoginRsp");
        LogUtil.d("UnionSDK UnionUserInfo = " + unionUserInfo);
        unionUserInfo.setUnion_user_account(UserDao.getInstance(context.getApplicationContext()).findPassword("cur"));
        mUserCenterAdpater.setUserInfo(unionUserInfo);
        mUserInfo = unionUserInfo;
        UserManager.getInstance().setUserInfo(mUserInfo);

        // Built once and shared by both bind windows, carrying the account, user id and access
        // token.
        UserInfo userInfo = new UserInfo();
        userInfo.setUserAccount(unionUserInfo.getUnion_user_account());
        userInfo.setUid(unionUserInfo.getUnion_user_id());
        userInfo.setToken(unionUserInfo.getAccess_token());
        if (unionUserInfo.getBind_phone_alter() != -1) {
            if (unionUserInfo.getBind_phone_alter() == 0) {
                //这里说明需要强制绑定手机号
                mLogicAction.showBindTelWindow(context,true,userInfo);
            } else {
                mLogicAction.showBindTelWindow(context,false,userInfo);
            }
        }
        // Uses the same convention as the phone prompt: -1 shows nothing, 0 makes the ID card
        // window forced, and any other value makes it optional.
        if (unionUserInfo.getBind_idcard_alter() != -1) {
            mLogicAction.showBindIDCardWindow(context, unionUserInfo.getBind_idcard_alter() == 0, userInfo);
        }
        UserManager.getInstance().setUserInfo(unionUserInfo);
        // onResume reads this flag to decide whether to show the float window again; logout and
        // onDestroy clear it.
        PreferenceUtil.putBoolean(context.getApplicationContext(), "is_login", true);
        if (mUserCenterAdpater != null) {
            LogUtil.d(TAG,"showFloatWindow");
            mUserCenterAdpater.showFloatWindow();

        }

        JrttUtil.setLogin(unionUserInfo.getUnion_user_id());
        GDTUtil.setLogin(unionUserInfo.getUnion_user_id());
    }

    @Override
    public void logout(final Context context) {
        mLogicAction.logout(context, new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                JrttUtil.logout();
                if(mUserCenterAdpater != null){
                    mUserCenterAdpater.hideFloatWindow();
                    mUserCenterAdpater.setUserInfo(null);
                }
                PreferenceUtil.putBoolean(context.getApplicationContext(), "is_login", false);
                // The login flag and mUserInfo are reset only while a logout callback is
                // registered; after onDestroy has cleared it, a successful logout leaves mUserInfo
                // in place.
                if(sLogoutInnerCallback != null) {
                    setLogin(false);
                    mUserInfo = null;
                    sLogoutInnerCallback.onSuccess(o);
                }
            }

            @Override
            public void onFailure(String s) {
                if(sLogoutInnerCallback != null) {
                    sLogoutInnerCallback.onFailure(s);
                }
            }
        });
    }

    @Override
    public void pay(Context context, PayInfo payInfo, UnionCallBack unionCallBack) {
        LogUtil.d("UnionSDK pay");
        LogUtil.d("setUserInfo = " + mUserInfo);
        LogUtil.d("payInfo = " + payInfo);
        if (mUserInfo == null) {
            String msg = "please login first";
            UiUtil.showShortToastOnUiThread(context, msg);
        } else {
            sPayInnerCallback = new PayManager.PayInnerCallback(unionCallBack);
            if(unionCallBack == null){
                String errMsg = "UnionSDK pay fail,UnionCallBack can not be null";
                throw new RuntimeException(errMsg);
            }else if(context == null){
                String msg = "UnionSDK pay fail,context can not be null";
                LogUtil.e(msg);
                sPayInnerCallback.onFailure(msg);
            }else{

                // Checks PayInfo by reflection, skipping union_extend, pay_type and synthetic
                // fields. A null value or an Integer equal to 0 is only logged and does not stop
                // the payment.
                Class payClass = payInfo.getClass();

                Field[] payFields = payClass.getDeclaredFields();
                for(Field f : payFields){
                    f.setAccessible(true);
                    try {
                        if(!f.getName().equals("union_extend")  &&
                                !f.getName().equals("pay_type") &&
                                !f.isSynthetic()){
                            if(f.get(payInfo) == null){
                                String msg = f.getName() + " can not be " + f.get(payInfo);
                                LogUtil.e(msg);
                            }else if(f.get(payInfo).getClass().getName().equals("java.lang.Integer")){
                                // The cast unboxes the Integer read by reflection, so the check
                                // compares its numeric value with 0.
                                if((int)f.get(payInfo) == 0){
                                    String msg = f.getName() + " can not be " + f.get(payInfo);
                                    LogUtil.e(msg);
                                }
                            }
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }

                // Checks the user by reflection, skipping union_app_id, union_channel and
                // synthetic fields. Here any null field fails the payment through the callback
                // with "<name> can not be null" and returns before LogicAction.pay runs.
                Class userClass = mUserInfo.getClass();
                Field[] userFields = userClass.getDeclaredFields();
                for(Field f : userFields){
                    f.setAccessible(true);
                    try {
                        if(!f.getName().equals("union_app_id") && !f.getName().equals("union_channel") && !f.isSynthetic()){
                            if(f.get(mUserInfo) == null){
                                String msg = f.getName() + " can not be " + f.get(mUserInfo);
                                LogUtil.e(msg);
                                sPayInnerCallback.onFailure(msg);
                                return;
                            }
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
                mLogicAction.pay(context, mUserInfo, payInfo);
            }
        }
    }

    @Override
    public void exit(final Context context, ExitCallBack exitCallBack) {
        LogUtil.d("UnionSDK exit");
        sExitInnerCallback = mLogicAction.new ExitInnerCallback(exitCallBack);
        if(exitCallBack == null){
            String errMsg = "UnionSDK exit fail,UnionCallBack can not be null";
            throw new RuntimeException(errMsg);
        }else if(context == null){
            String msg = "UnionSDK exit fail,context can not be null";
            LogUtil.e(msg);
            sExitInnerCallback.onContinueGame();
        }else{
            mLogicAction.exit(context);
        }
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {

        LogUtil.d("UnionSDK onCreate");
        ObserverManager.getInstance().notifyObservers(new EventMessage(501, activity));
    }

    @Override
    public void onStart(Activity activity) {
        LogUtil.d("UnionSDK onStart");
    }

    @Override
    public void onResume(Activity activity) {
        // The same activity also receives a com.dalan.onResume broadcast, which other receivers in
        // the app can listen for.
        JrttUtil.onResume(activity);
        LogUtil.d("UnionSDK onResume");
        // Shows the float window only while is_login is set, which onLoginRsp sets and logout and
        // onDestroy clear.
        if (PreferenceUtil.getBoolean(activity.getApplicationContext(), "is_login") && mUserCenterAdpater != null) {
            LogUtil.d("showFloatWindow onResume");
            mUserCenterAdpater.showFloatWindow();
        }
        ObserverManager.getInstance().notifyObservers(new EventMessage(503, activity));
        activity.sendBroadcast(new Intent().setAction("com.dalan.onResume"));
    }

    @Override
    public void onPause(Activity activity) {
        JrttUtil.onPause(activity);
        LogUtil.d("UnionSDK onPause");
        if (mUserCenterAdpater != null) {
            mUserCenterAdpater.hideFloatWindow();
        }
        ObserverManager.getInstance().notifyObservers(new EventMessage(502, activity));
        activity.sendBroadcast(new Intent().setAction("com.dalan.onPause"));
    }

    @Override
    public void onStop(Activity activity) {
        LogUtil.d("UnionSDK onStop");
        activity.sendBroadcast(new Intent().setAction("com.dalan.onStop"));
    }

    @Override
    public void onDestroy(Activity activity) {
        LogUtil.d("UnionSDK onDestroy");
        PreferenceUtil.putBoolean(activity.getApplicationContext(), "is_login", false);
        sLogoutInnerCallback = null;
        if (mUserCenterAdpater != null) {
            mUserCenterAdpater.release();
        }
    }


    @Override
    public void onRestart(Activity activity) {
        LogUtil.d("UnionSDK onRestart");
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        LogUtil.d("UnionSDK onNewIntent");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("UnionSDK onActivityResult");
        if (mUserCenterAdpater != null) {
            mUserCenterAdpater.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Copies the role's id, server id, name, level and server name into the float window info;
     * roleInfo must not be null.
     */
    public void upRoleInfo(RoleInfo roleInfo) {
        FloatManager.getInstance().getFloatInfo().setRoleId(roleInfo.getRoleId());
        FloatManager.getInstance().getFloatInfo().setServerId(roleInfo.getServerId());
        FloatManager.getInstance().getFloatInfo().setRoleName(roleInfo.getRoleName());
        FloatManager.getInstance().getFloatInfo().setRoleLevel(roleInfo.getRoleLevel());
        FloatManager.getInstance().getFloatInfo().setRoleServer(roleInfo.getServerName());
    }
    /**
     * Returns the application's meta-data Bundle, or null when the package lookup fails; Android
     * also leaves metaData null when the manifest declares no meta-data.
     */
    public Bundle getMetaData(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("sdkinfo getMetaData catch exception, error message:" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }
}
