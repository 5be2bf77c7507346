package com.galratro.core;

import android.app.Application;

/**
 * Base Application of games that use the SDK. The SDK itself is started from the subclass
 * (HTApplication / the game's Application) through HTSDKInitializer, which hands the application
 * to CoreSDK.onApplicationCreated.
 */
public class UnionApplication extends Application {
}
