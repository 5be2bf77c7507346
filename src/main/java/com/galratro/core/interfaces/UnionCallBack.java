package com.galratro.core.interfaces;

/**
 * Result of an SDK call: onSuccess with the call's result, or onFailure with a message.
 */
public interface UnionCallBack<T> {

    void onSuccess(T t);

    void onFailure(String msg);
}
