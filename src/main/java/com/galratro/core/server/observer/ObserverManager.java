/*
 * Singleton event bus built on java.util.Observable.
 */
package com.galratro.core.server.observer;

import java.util.Observable;

/**
 * Hands each EventMessage to every observer added with addObserver.
 */
public class ObserverManager extends Observable {

    private static ObserverManager sInstance;

    public static synchronized ObserverManager getInstance() {
        if (sInstance == null) {
            sInstance = new ObserverManager();
        }
        return sInstance;
    }

    @Override
    public void notifyObservers(Object message) {
        // Observable notifies only after setChanged, so setting it here lets every call reach the
        // observers without the caller setting it first.
        setChanged();
        super.notifyObservers(message);
    }
}
