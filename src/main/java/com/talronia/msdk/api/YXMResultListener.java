/*
 * Receives an outcome: a Bundle on success, else code and message.
 */
package com.talronia.msdk.api;

import android.os.Bundle;

public interface YXMResultListener {

    void onSuccess(Bundle successBundle);

    void onFailture(int code, String msg);

}
