package com.talronia.msdk.listeners;

/**
 * A call kept in a ListenerRegistry until the registry fires it.
 */
public interface RegistryListener {
    void onTrigger();
}
