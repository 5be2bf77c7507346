/*
 * AIR extension entry point that ignores the requested context type and always returns the one
 * shared RocketSDKContext.
 */
package com.soltanor.extension;

import android.util.Log;

import com.adobe.air.BaseExtension;
import com.adobe.fre.FREContext;

public class RocketSDKExtension extends BaseExtension {
    private static final String TAG = "RocketSDKExtension";
    @Override
    public FREContext createContext(String s) {

        Log.d(TAG, "createContext:");
        return RocketSDKContext.getInstance();
    }
}
