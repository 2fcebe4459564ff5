/*
 * Kiosk state with fixed integer codes from getValue: Unknown 0, On 1, Off 2.
 */
package com.elrino.brightbooking.display.application.core;

public enum KioskMode {
    Unknown(0),
    On(1),
    Off(2);

    private final int id;
    private KioskMode(int value) {
        id = value;
    }
    public int getValue() {
        return id;
    }
}
