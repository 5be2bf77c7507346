/*
 * AIR native-extension context, kept as one process-wide instance through a holder class. It
 * exposes RocketSDKFunction to ActionScript under the single name "ANEUtils" and relays activity
 * results and new intents to HTGame. Its other activity hooks only log, because ActivityLifecycle
 * already forwards start, resume, pause, stop and destroy to HTGame.
 */
package com.soltanor.extension;

import android.content.Intent;
import android.util.Log;

import com.adobe.air.BaseContext;
import com.adobe.fre.FREFunction;
import com.talronia.msdk.HTGame;

import java.util.HashMap;
import java.util.Map;

public class RocketSDKContext extends BaseContext {

    private static final String TAG = "RocketSDKContext";

    public static RocketSDKContext getInstance() {
        return XTSDKContextHolder.INSTANCE;
    }

    /**
     * The JVM initializes this nested holder on the first getInstance call, so the instance is
     * created lazily and exactly once.
     */
    private static class XTSDKContextHolder {
        private static final RocketSDKContext INSTANCE = new RocketSDKContext();
    }

    private RocketSDKContext() {

    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        Log.d(TAG, "getFunctions: ");
        // A new map is built on every call, and its one entry always points at the same
        // RocketSDKFunction singleton.
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        functionMap.put("ANEUtils",RocketSDKFunction.getInstance());
        return functionMap;
    }

    @Override
    public void extensionActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("LYSDKContext", "onActivityResult call, requestCode:" + requestCode + " ,resultCode:" + resultCode);
        HTGame.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void extensionOnStart() {
        Log.i("LYSDKContext", "onStart");
    }

    @Override
    public void extensionOnRestart() {
        Log.i("LYSDKContext", "onRestart");
    }

    @Override
    public void extensionOnResume() {
        Log.i("LYSDKContext", "onResume");
    }

    @Override
    public void extensionOnPause() {
        Log.i("LYSDKContext", "onPause");
    }

    @Override
    public void extensionOnStop() {
        Log.i("LYSDKContext", "onStop");
    }

    @Override
    public void extensionOnDestroy() {
        Log.i("LYSDKContext", "onDestory");
    }
    public void extensionOnNewIntent(Intent intent){
        HTGame.getInstance().onNewIntent(intent);
    }
}
