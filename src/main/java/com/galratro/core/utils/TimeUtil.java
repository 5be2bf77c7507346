package com.galratro.core.utils;

public class TimeUtil {

    /**
     * The current time in whole seconds since the epoch, as text (the servers' "time" parameter).
     */
    public static String unixTimeString() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
