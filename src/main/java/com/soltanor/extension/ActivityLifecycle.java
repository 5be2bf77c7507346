/*
 * Forwards Android activity lifecycle events to the HTGame singleton, but only for the activity
 * whose simple class name is "AppEntry" (case ignored). Every other activity's events are only
 * logged. When that activity is created, it reads a JSON config from the app's assets, registers a
 * logout listener and initializes HTGame with the config's app key. Both listeners report back
 * into the RocketSDKFunction singleton. A successful init sets its init flag, so a later init
 * request from the AIR side is answered at once. A logout sends its logout event.
 */
package com.soltanor.extension;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.talronia.msdk.HTGame;
import com.talronia.msdk.api.YXMResultListener;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "ActivityLife";

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d(TAG, activity.getClass().getSimpleName() + "...onCreate");
        // The same name test is repeated in every callback, so renaming the entry activity class
        // would stop all HTGame forwarding without any error.
        if ("AppEntry".equalsIgnoreCase(activity.getClass().getSimpleName())) {

            Log.d(TAG, "HTGame onCreate");
            // HTGame.onCreate runs before the config is read, so it is called even when the config
            // later turns out to be missing or broken.
            HTGame.getInstance().onCreate(savedInstanceState, activity);

            JSONObject appInfo = getAssetsConfig(activity);
            // A missing or unreadable config skips the listener and init, as a missing key does.
            if (appInfo == null) {
                return;
            }
            try {
                String appId = appInfo.getString("appid"); //AppID
                String appKey = appInfo.getString("appkey"); //AppKey
                HTGame.getInstance().setLogoutListener(new YXMResultListener() {
                    @Override
                    public void onSuccess(Bundle data) {
                        Log.e(TAG, "logout success:");
                        RocketSDKFunction.getInstance().onLogoutSuccess();
                    }

                    @Override
                    public void onFailture(int code, String s) {
                        Log.e(TAG, "logout onFailture:" + s);
                    }
                }); //游戏内按钮触发注销回调
                // Only appKey reaches init. On success, RocketSDKFunction's flag is set, so
                // sdkInitializeWithParams will not call init a second time. A failure only logs,
                // which leaves the flag false and lets the AIR side's own init request try again.
                HTGame.getInstance().init(activity,appKey,new YXMResultListener() {
                    @Override
                    public void onSuccess(Bundle data) {
                        Log.e(TAG, "initSuccessed");
                        RocketSDKFunction.getInstance().setInitSuccess(true);
                    }

                    @Override
                    public void onFailture(int code, String s) {
                        Log.e(TAG, "init onFailture:" + s);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d(TAG, activity.getClass().getSimpleName() + "...onStart");
        if ("AppEntry".equalsIgnoreCase(activity.getClass().getSimpleName())) {
            Log.d(TAG, "HTGame onStart");
            HTGame.getInstance().onStart(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(TAG, activity.getClass().getSimpleName() + "...onResumed");
        if ("AppEntry".equalsIgnoreCase(activity.getClass().getSimpleName())) {
            Log.d(TAG, "HTGame onResume");
            HTGame.getInstance().onResume(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d(TAG, activity.getClass().getSimpleName() + "...onPaused");
        if ("AppEntry".equalsIgnoreCase(activity.getClass().getSimpleName())) {
            Log.d(TAG, "HTGame onPause");
            HTGame.getInstance().onPause(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d(TAG, activity.getClass().getSimpleName() + "...onStopped");
        if ("AppEntry".equalsIgnoreCase(activity.getClass().getSimpleName())) {
            Log.d(TAG, "HTGame onStop");
            HTGame.getInstance().onStop(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.d(TAG, activity.getClass().getSimpleName() + "...onSaveInstanceState");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(TAG, activity.getClass().getSimpleName() + "...onActivityDestroyed");
        if ("AppEntry".equalsIgnoreCase(activity.getClass().getSimpleName())) {
            Log.d(TAG, "HTGame onDestroy");
            HTGame.getInstance().onDestroy(activity);
        }
    }

    /**
     * Asks readAssetsTxt for the asset path assets/config/config, which gets .txt appended, and
     * parses the result. On a read error the fallback text is not JSON, so parsing throws here and
     * null is returned.
     */
    private JSONObject getAssetsConfig(Activity activity) {
        String data = readAssetsTxt(activity, "assets/config/config");
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sizes the buffer from available(), fills it with a single read call and decodes it as UTF-8.
     * On IOException it returns a fixed message string instead of throwing, so the caller gets a
     * string in both cases.
     */
    private String readAssetsTxt(Context context, String fileName) {
        try {
            //Return an AssetManager instance for your application's package
            InputStream is = context.getAssets().open(fileName + ".txt");
            int size = is.available();
            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // Convert the buffer into a string.
            return new String(buffer, "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "读取错误，请检查文件名";
        }
    }
}
