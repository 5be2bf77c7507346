/*
 * Singleton entry point that plugs one platform implementation into the shared core: the core asks
 * getPlatform for the object it delegates to.
 */
package com.talronia.msdk;

import android.content.Context;

import com.talronia.msdk.api.InitBean;
import com.talronia.msdk.api.YXMResultListener;
import com.talronia.msdk.api.sdk.Platform;
import com.talronia.msdk.platform.HuoJian_SDK;

public class HTGame extends BaseYXMCore {

    private HTGame(){}

    public static HTGame getInstance() {
        // The instance is checked again inside the lock so two threads that both pass the first
        // check still create only one object.
        if(instance==null) {
            synchronized(lock) {
                if(instance==null) {
                    instance=new HTGame();
                }
            }
        }
        return instance;
    }

    @Override
    public Platform getPlatform(Context context, InitBean initBean, YXMResultListener resultListener) {
        // A new platform object is built on every call, wrapping the caller's context, init data
        // and result listener.
        return new HuoJian_SDK(context,initBean,resultListener);
    }
}
