package com.galratro.core.server.observer;

/**
 * An event for the SDK's observers: a code (501 create, 502 pause, 503 resume of the game
 * activity) and what it is about.
 */
public class EventMessage {
    private final int code;
    private final Object data;

    public EventMessage(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
