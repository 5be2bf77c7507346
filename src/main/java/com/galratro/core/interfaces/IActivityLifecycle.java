/*
 * Contract the host implements to pass Application and Activity callbacks into the SDK. Each
 * method matches the framework callback of the same name and receives that callback's arguments.
 */
package com.galratro.core.interfaces;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Application and game activity events the host forwards to the SDK.
 */
public interface IActivityLifecycle {

    void onApplicationCreated(Application app);

    void onAttachBaseContext(Context base);

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
