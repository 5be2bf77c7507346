/*
 * Connects the host activity's callbacks to the extension hooks. The constructor registers every
 * new context with the shared AndroidActivityWrapper for activity results and state changes, and
 * each callback goes to the matching extension hook, which by default only logs. Subclasses
 * override the hooks they need. dispose() removes both listeners that the constructor added.
 */
package com.adobe.air;

import android.content.Intent;
import android.util.Log;

import com.adobe.fre.FREContext;

/**
 * Base of the project's AIR contexts: registers with the host's AndroidActivityWrapper and hands
 * activity results, state changes and new intents to the extension hooks below.
 */
public abstract class BaseContext extends FREContext implements ActivityResultCallback, StateChangeCallback {
    private static final String TAG = "BaseContext";

    public BaseContext() {
        // Registering here means every subclass instance is registered as soon as it is built,
        // before any function call reaches it.
        AndroidActivityWrapper wrapper = AndroidActivityWrapper.GetAndroidActivityWrapper();
        wrapper.addActivityResultListener(this);
        wrapper.addActivityStateChangeListner(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        extensionActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onActivityStateChanged(AndroidActivityWrapper.ActivityState state) {
        // A state without a case here is ignored and no hook runs.
        switch (state) {
            case STARTED: extensionOnStart(); break;
            case RESTARTED: extensionOnRestart(); break;
            case RESUMED: extensionOnResume(); break;
            case PAUSED: extensionOnPause(); break;
            case STOPPED: extensionOnStop(); break;
            case DESTROYED: extensionOnDestroy(); break;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        extensionOnNewIntent(intent);
    }

    @Override
    public void dispose() {
        AndroidActivityWrapper wrapper = AndroidActivityWrapper.GetAndroidActivityWrapper();
        // Removes the same two listeners the constructor added, in the same pairing of result and
        // state listener.
        wrapper.removeActivityResultListener(this);
        wrapper.removeActivityStateChangeListner(this);
        Log.d(TAG, getClass().getSimpleName() + " disposed");
    }

    /**
     * The default hooks only log; a subclass overrides the ones it acts on.
     */
    public void extensionActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "activityResult " + requestCode + " " + resultCode);
    }

    public void extensionOnStart() {
        Log.d(TAG, "onStart");
    }

    public void extensionOnRestart() {
        Log.d(TAG, "onRestart");
    }

    public void extensionOnResume() {
        Log.d(TAG, "onResume");
    }

    public void extensionOnPause() {
        Log.d(TAG, "onPause");
    }

    public void extensionOnStop() {
        Log.d(TAG, "onStop");
    }

    public void extensionOnDestroy() {
        Log.d(TAG, "onDestroy");
    }

    public void extensionOnNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent " + intent);
    }
}
