/*
 * Callback that receives the bound phone number when phone binding succeeds.
 */
package com.galratro.core.listeners;

public interface BindPhoneListener {

    void onSuccess(String phone);
}
