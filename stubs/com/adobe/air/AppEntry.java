// Stand-in for the Adobe AIR runtime's AppEntry: the host's game activity. It tells
// AndroidActivityWrapper about itself and about each result, state change and new intent.
package com.adobe.air;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.adobe.air.AndroidActivityWrapper.ActivityState;

public class AppEntry extends Activity {
    private final AndroidActivityWrapper wrapper = AndroidActivityWrapper.GetAndroidActivityWrapper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        wrapper.setActivity(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        wrapper.onStateChanged(ActivityState.STARTED);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        wrapper.onStateChanged(ActivityState.RESTARTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        wrapper.onStateChanged(ActivityState.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        wrapper.onStateChanged(ActivityState.PAUSED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        wrapper.onStateChanged(ActivityState.STOPPED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        wrapper.onStateChanged(ActivityState.DESTROYED);
        if (wrapper.getActivity() == this) wrapper.setActivity(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        wrapper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        wrapper.onNewIntent(intent);
    }
}
