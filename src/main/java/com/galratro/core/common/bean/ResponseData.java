package com.galratro.core.common.bean;

/**
 * The servers' answer envelope: state 1 is success, msg says why otherwise, data is the payload.
 */
public class ResponseData<T> {
    private int state;
    private String msg;
    private T data;

    public int getState() {
        return state;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
