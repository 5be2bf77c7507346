/*
 * Holds SDK calls in two ListenerRegistry queues until the channel platform can take them.
 * Business calls such as login, pay and reportData wait in waitingCalls until an init succeeds.
 * Lifecycle calls wait in lifecycleCalls only until getPlatform has returned an object. init uses
 * initPending so that two inits never overlap, and every listener that arrives in the meantime
 * gets the one result. setLogoutListener keeps its listener, so a platform created later still
 * receives it. None of the instance state here is synchronised.
 */
package com.talronia.msdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.talronia.msdk.api.DSOrderBean;
import com.talronia.msdk.api.InitBean;
import com.talronia.msdk.api.MultiSDKUtils;
import com.talronia.msdk.api.YXMResultListener;
import com.talronia.msdk.api.YXMSdkInterface;
import com.talronia.msdk.api.sdk.Platform;
import com.talronia.msdk.listeners.ListenerRegistry;
import com.talronia.msdk.listeners.RegistryListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Channel-neutral facade: init builds the channel Platform, every other call goes to it. Calls made
 * before the platform's init succeeded wait and run once it has; lifecycle calls made before init
 * are replayed for the platform as soon as it exists.
 */
public abstract class BaseYXMCore implements YXMSdkInterface {
    private static final String TAG = "YXMCore";
    protected static HTGame instance;
    protected static final Object lock = new Object();
    public static boolean isInitSuccess = false;
    public static boolean isLoginSuccess = false;

    private Platform platform;
    /**
     * Set by the first successful init and never reset here, so every later init answers success
     * at once.
     */
    private boolean platformReady = false;
    /**
     * True while a getPlatform init is under way. Either result clears it, so a failed init can be
     * started again.
     */
    private boolean initPending = false;
    /**
     * Listeners of every init call made while one init is pending. The list is emptied when the
     * result arrives.
     */
    private final List<YXMResultListener> initListeners = new ArrayList<>();
    private final ListenerRegistry waitingCalls = new ListenerRegistry();
    private final ListenerRegistry lifecycleCalls = new ListenerRegistry();
    private YXMResultListener logoutListener;

    /**
     * Logged only when debug logging is on for the tag (adb shell setprop log.tag.YXMCore DEBUG).
     */
    public static void sendLog(String msg) {
        // Log.isLoggable defaults to INFO for a tag, so these debug messages are dropped unless
        // the tag's level is raised.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, msg);
        }
    }

    public static void sendLogNoDebug(String msg) {
        Log.i(TAG, msg);
    }

    public abstract Platform getPlatform(Context context, InitBean initBean, YXMResultListener resultListener);

    /**
     * Once the platform is up, a further init answers at once; while its init runs, the listener
     * waits for that result.
     */
    public void init(Context context, String appKey, YXMResultListener initListener) {
        if (platformReady) {
            initListener.onSuccess(new Bundle());
            return;
        }
        // The listener is added before the pending check, so a second init during a running one
        // just joins this list and gets the same result.
        initListeners.add(initListener);
        if (initPending) {
            return;
        }
        initPending = true;
        InitBean initBean = new InitBean(appKey, MultiSDKUtils.getGID(context), MultiSDKUtils.getPID(context));
        platform = null; // a platform whose init failed takes no more calls
        Platform created = getPlatform(context, initBean, new YXMResultListener() {
            @Override
            public void onSuccess(Bundle successBundle) {
                sendLogNoDebug("init success");
                initPending = false;
                platformReady = true;
                isInitSuccess = true;
                // takeInitListeners copies the list and clears it first. A listener that calls
                // init again from inside its callback then goes into a fresh list instead of
                // changing the one being looped over.
                for (YXMResultListener listener : takeInitListeners()) {
                    listener.onSuccess(successBundle);
                }
                // platform is still null when the answer comes from inside getPlatform. In that
                // case the waiting calls run at the end of init instead.
                if (platform != null) {
                    waitingCalls.fireAll();
                }
            }

            @Override
            public void onFailture(int code, String msg) {
                sendLogNoDebug("init failure: " + code + " " + msg);
                initPending = false;
                isInitSuccess = false;
                // platformReady stays false, so the next init builds a new platform, and the
                // queued business calls wait for that one.
                for (YXMResultListener listener : takeInitListeners()) {
                    listener.onFailture(code, msg);
                }
            }
        });
        platform = created;
        if (logoutListener != null) {
            platform.setLogoutListener(logoutListener);
        }
        // Queued lifecycle calls run here, before any queued business call runs in this method, so
        // the platform sees for example onCreate before login.
        lifecycleCalls.fireAll();
        // The platform may have answered inside its constructor, before it was kept above.
        if (platformReady) {
            waitingCalls.fireAll();
        }
    }

    private List<YXMResultListener> takeInitListeners() {
        List<YXMResultListener> listeners = new ArrayList<>(initListeners);
        initListeners.clear();
        return listeners;
    }

    private void whenReady(RegistryListener call) {
        // Both checks are needed. If the platform answers init from inside getPlatform and a
        // success listener calls login straight away, platformReady is true but platform is still
        // null; that call is queued and runs at the end of init.
        if (platformReady && platform != null) {
            call.onTrigger();
        } else {
            waitingCalls.register(call);
        }
    }

    private void forLifecycle(RegistryListener call) {
        // Lifecycle calls need only an existing platform, not a successful init, so they also
        // reach a platform whose init is still running or has failed.
        if (platform != null) {
            call.onTrigger();
        } else {
            lifecycleCalls.register(call);
        }
    }

    @Override
    public void setLogoutListener(YXMResultListener listener) {
        logoutListener = listener;
        if (platform != null) {
            platform.setLogoutListener(listener);
        }
    }

    @Override
    public void setContext(Context context) {
        forLifecycle(() -> platform.setContext(context));
    }

    @Override
    public void login(Context context, YXMResultListener loginListener) {
        whenReady(() -> platform.login(context, loginListener));
    }

    @Override
    public void exitGame(Context context, YXMResultListener exitListener) {
        whenReady(() -> platform.exitGame(context, exitListener));
    }

    @Override
    public void reportData(int dataType, HashMap<String, String> extras) {
        whenReady(() -> platform.reportData(dataType, extras));
    }

    @Override
    public void pay(Context context, DSOrderBean orderBean, YXMResultListener paymentListener) {
        whenReady(() -> platform.pay(context, orderBean, paymentListener));
    }

    @Override
    public void changeAccount(Context context, YXMResultListener switchListener) {
        whenReady(() -> platform.changeAccount(context, switchListener));
    }

    @Override
    public void logout(Context context) {
        whenReady(() -> platform.logout(context));
    }

    @Override
    public List<String> getChannelPermissionList() {
        // Returns an empty list instead of waiting when no platform exists yet.
        return platform != null ? platform.getChannelPermissionList() : new ArrayList<String>();
    }

    /**
     * Before init has succeeded the screen opens later and 0 is answered.
     */
    @Override
    public int openRealNameUI() {
        if (platformReady && platform != null) {
            return platform.openRealNameUI();
        }
        waitingCalls.register(() -> platform.openRealNameUI());
        return 0;
    }

    @Override
    public void getRealNameInfo(YXMResultListener realNameListener) {
        whenReady(() -> platform.getRealNameInfo(realNameListener));
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        forLifecycle(() -> platform.onCreate(savedInstanceState, activity));
    }

    @Override
    public void onStart(Activity activity) {
        forLifecycle(() -> platform.onStart(activity));
    }

    @Override
    public void onResume(Activity activity) {
        forLifecycle(() -> platform.onResume(activity));
    }

    @Override
    public void onPause(Activity activity) {
        forLifecycle(() -> platform.onPause(activity));
    }

    @Override
    public void onStop(Activity activity) {
        forLifecycle(() -> platform.onStop(activity));
    }

    @Override
    public void onDestroy(Activity activity) {
        forLifecycle(() -> platform.onDestroy(activity));
    }

    @Override
    public void onRestart(Activity activity) {
        forLifecycle(() -> platform.onRestart(activity));
    }

    @Override
    public void onConfigurationChanged(Context context, Configuration newConfig) {
        forLifecycle(() -> platform.onConfigurationChanged(context, newConfig));
    }

    @Override
    public void onNewIntent(Intent intent) {
        forLifecycle(() -> platform.onNewIntent(intent));
    }

    @Override
    public void onSaveInstanceState(Context context, Bundle outState) {
        forLifecycle(() -> platform.onSaveInstanceState(context, outState));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        forLifecycle(() -> platform.onActivityResult(requestCode, resultCode, data));
    }

    @Override
    public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        forLifecycle(() -> platform.onRequestPermissionsResult(context, requestCode, permissions, grantResults));
    }
}
