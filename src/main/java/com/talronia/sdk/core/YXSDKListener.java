package com.talronia.sdk.core;

import android.os.Bundle;

/**
 * Result of a YXSDK call: a Bundle on success, a code and message on failure.
 */
public interface YXSDKListener {

    void onSuccess(Bundle data);

    void onFailture(int errorCode, String errorMessage);
}
