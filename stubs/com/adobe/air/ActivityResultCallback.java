// Stand-in for the Adobe AIR runtime's AndroidActivityWrapper.ActivityResultCallback.
package com.adobe.air;

import android.content.Intent;

public interface ActivityResultCallback {
    void onActivityResult(int requestCode, int resultCode, Intent intent);
}
