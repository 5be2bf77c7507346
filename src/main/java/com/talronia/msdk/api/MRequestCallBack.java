/*
 * Reports a request's outcome as text, by success or error.
 */
package com.talronia.msdk.api;

public interface MRequestCallBack {

    public void onRequestSuccess(String result);

    public void onRequestError(String result);
}
