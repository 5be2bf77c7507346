package com.talronia.msdk.c;

/**
 * Text hand-over used where settings are read; the text is passed on as it is.
 */
public class d {
    public static String c(String s) {
        return s;
    }
}
