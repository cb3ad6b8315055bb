package com.talratra.ionut.bizzy.utils;

import com.squareup.otto.Bus;

/**
 * Holds the one event bus of the app. Posters and subscribers live in different screens, so they
 * must all use this same instance. It enforces the main thread (Otto's default).
 */
public class BusProvider {

    private static Bus instance = null;

    private BusProvider() {
    }

    public static synchronized Bus getInstance() {
        if (instance == null) {
            instance = new Bus();
        }
        return instance;
    }
}
