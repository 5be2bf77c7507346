// Stand-in for the Adobe AIR runtime's FREContext: the host activity, the context's functions and
// the status events sent to ActionScript (printed and kept here).
package com.adobe.fre;

import android.app.Activity;

import com.adobe.air.AndroidActivityWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FREContext {
    private final List<String> events = new ArrayList<>();

    public Activity getActivity() {
        return AndroidActivityWrapper.GetAndroidActivityWrapper().getActivity();
    }

    /** Each event is kept as "code level" and printed the way the ActionScript side receives it. */
    public void dispatchStatusEventAsync(String code, String level) {
        synchronized (events) {
            events.add(code + " " + level);
        }
        System.out.println("[AS event] " + code + " " + level);
    }

    public List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();
}
