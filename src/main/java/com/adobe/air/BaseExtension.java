package com.adobe.air;

import android.util.Log;

import com.adobe.fre.FREExtension;

/**
 * Base of the project's AIR extensions: AIR loads a subclass by name, calls initialize, then
 * createContext (given by the subclass), and dispose when the extension is unloaded.
 */
public abstract class BaseExtension implements FREExtension {
    private static final String TAG = "BaseExtension";

    @Override
    public void initialize() {
        Log.d(TAG, getClass().getSimpleName() + " initialize");
    }

    @Override
    public void dispose() {
        Log.d(TAG, getClass().getSimpleName() + " dispose");
    }
}
