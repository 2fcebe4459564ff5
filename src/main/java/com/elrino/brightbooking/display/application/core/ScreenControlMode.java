/*
 * Level of screen control support, each with a fixed integer code from getValue, from 0 to 2.
 */
package com.elrino.brightbooking.display.application.core;

public enum ScreenControlMode {
    NotSupported(0),
    Supported(1),
    SupportedButWakeLockNeeded(2);

    private final int id;
    private ScreenControlMode(int value) {
        id = value;
    }
    public int getValue() {
        return id;
    }
}
