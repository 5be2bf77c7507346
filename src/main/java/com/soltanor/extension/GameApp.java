/*
 * Application subclass that hooks HTSDKInitializer into attachBaseContext, onCreate and
 * onTerminate. It also registers ActivityLifecycle, so HTGame follows the entry activity from its
 * first creation.
 */
package com.soltanor.extension;

import android.content.Context;

import com.talronia.msdk.api.sdk.HTApplication;
import com.talronia.msdk.api.sdk.HTSDKInitializer;

public class GameApp extends HTApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // 注册Activity生命周期回调
        registerActivityLifecycleCallbacks(new ActivityLifecycle());
        HTSDKInitializer.getInstance().onCreate(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        HTSDKInitializer.getInstance().attachBaseContext(base);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        HTSDKInitializer.getInstance().onTerminate();
    }

}
