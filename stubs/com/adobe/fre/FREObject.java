// Stand-in for the Adobe AIR runtime's FREObject: a value passed between ActionScript and Java.
package com.adobe.fre;

public class FREObject {
    private final Object value;

    private FREObject(Object value) {
        this.value = value;
    }

    public static FREObject newObject(String value) {
        return new FREObject(value);
    }

    public static FREObject newObject(int value) {
        return new FREObject(value);
    }

    public String getAsString() {
        return value == null ? null : String.valueOf(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
