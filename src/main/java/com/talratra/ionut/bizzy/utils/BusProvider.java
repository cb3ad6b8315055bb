package com.talratra.ionut.bizzy.utils;

import com.squareup.otto.Bus;

/**
 * Holds the one event bus of the app. Posters and subscribers live in different screens, so they
 * must all use this same instance. It enforces the main thread (Otto's default).
 */
public class BusProvider {

    private static final Bus BUS = new Bus();

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
