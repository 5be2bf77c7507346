// Stand-in for the Adobe AIR runtime's AndroidActivityWrapper.StateChangeCallback (plus the new
// intents the host activity receives).
package com.adobe.air;

import android.content.Intent;

public interface StateChangeCallback {
    void onActivityStateChanged(AndroidActivityWrapper.ActivityState state);

    void onNewIntent(Intent intent);
}
