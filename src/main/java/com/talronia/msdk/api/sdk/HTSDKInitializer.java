/*
 * A lazily created singleton that forwards the application's attachBaseContext and onCreate events
 * to CoreSDK; onTerminate does nothing.
 */
package com.talronia.msdk.api.sdk;

import android.app.Application;
import android.content.Context;

import com.galratro.core.CoreSDK;

/**
 * sdk-define，所有渠道在这里做程序的初期化
 */
public class HTSDKInitializer {

    private static HTSDKInitializer instance = null;
    /**
     * A zero-length array used only as the monitor for getInstance.
     */
    static byte[] lock = new byte[0];

    private HTSDKInitializer() {
    }

    public static HTSDKInitializer getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new HTSDKInitializer();
                }
            }
        }
        return instance;
    }

    public void onCreate(Application app) {
        CoreSDK.getInstance().onApplicationCreated(app);
    }

    public void attachBaseContext(Context base) {
        CoreSDK.getInstance().onAttachBaseContext(base);
    }

    public void onTerminate() {
    }
}
