/*
 * Single no-argument callback signalling that real-name verification succeeded.
 */
package com.galratro.core.listeners;

public interface RealNameListener {

    /**
     * 实名认证成功
     */
    void onSuccess();
}
