// Stand-in for the Adobe AIR runtime's AndroidActivityWrapper: holds the host activity (AppEntry)
// and hands its results, state changes and new intents to the registered extension contexts.
package com.adobe.air;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class AndroidActivityWrapper {
    public enum ActivityState { STARTED, RESTARTED, RESUMED, PAUSED, STOPPED, DESTROYED }

    private static final AndroidActivityWrapper sWrapper = new AndroidActivityWrapper();
    private final List<ActivityResultCallback> resultCallbacks = new ArrayList<>();
    private final List<StateChangeCallback> stateCallbacks = new ArrayList<>();
    private Activity activity;

    public static AndroidActivityWrapper GetAndroidActivityWrapper() {
        return sWrapper;
    }

    public Activity getActivity() {
        return activity;
    }

    void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void addActivityResultListener(ActivityResultCallback callback) {
        if (!resultCallbacks.contains(callback)) resultCallbacks.add(callback);
    }

    public void removeActivityResultListener(ActivityResultCallback callback) {
        resultCallbacks.remove(callback);
    }

    public void addActivityStateChangeListner(StateChangeCallback callback) {
        if (!stateCallbacks.contains(callback)) stateCallbacks.add(callback);
    }

    public void removeActivityStateChangeListner(StateChangeCallback callback) {
        stateCallbacks.remove(callback);
    }

    void onActivityResult(int requestCode, int resultCode, Intent intent) {
        for (ActivityResultCallback callback : new ArrayList<>(resultCallbacks)) {
            callback.onActivityResult(requestCode, resultCode, intent);
        }
    }

    void onStateChanged(ActivityState state) {
        for (StateChangeCallback callback : new ArrayList<>(stateCallbacks)) {
            callback.onActivityStateChanged(state);
        }
    }

    void onNewIntent(Intent intent) {
        for (StateChangeCallback callback : new ArrayList<>(stateCallbacks)) {
            callback.onNewIntent(intent);
        }
    }
}
