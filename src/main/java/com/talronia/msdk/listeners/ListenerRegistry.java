/*
 * Holds one-shot listeners: each registered listener is run by the next fireAll and then dropped,
 * so it does not run again unless it is registered again.
 */
package com.talronia.msdk.listeners;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerRegistry {
    /**
     * The list iterates over a snapshot, so fireAll can remove entries while it loops without a
     * ConcurrentModificationException.
     */
    private List<RegistryListener> listeners=new CopyOnWriteArrayList<>();
    public ListenerRegistry() {}

    public void register(RegistryListener listener) {
        // Duplicates are kept, so a listener registered twice fires twice.
        listeners.add(listener);
    }

    public void unregister(RegistryListener listener) {
        if(!listeners.isEmpty())
            listeners.remove(listener);
    }

    // Notifies each listener once, then removes it
    public void fireAll() {
        // Listeners registered during this pass are not in the snapshot and wait for the next
        // call.
        for(RegistryListener listener : listeners) {
            listener.onTrigger();
            unregister(listener);
        }
    }
}
