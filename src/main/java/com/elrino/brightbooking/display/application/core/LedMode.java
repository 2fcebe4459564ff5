/*
 * LED colour state with fixed integer codes from getValue; Unknown uses 99 instead of the next
 * number.
 */
package com.elrino.brightbooking.display.application.core;

public enum LedMode {
    Off(0),
    Green(1),
    Red(2),
    Orange(3),
    Unknown(99);

    private final int id;
    private LedMode(int value) {
        id = value;
    }
    public int getValue() {
        return id;
    }
}
