/*
 * Maps the two keyboard modes to ids 0 and 1 and back, decoding any id other than 1 to Normal.
 */
package com.elrino.brightbooking.display.common;

public enum KeyboardMode
{
    Normal(0),
    Overlay(1);

    private final int id;
    private KeyboardMode(int id) { this.id = id; }

    public int getValue() { return id; }

    public static KeyboardMode fromInteger(int value)
    {
        switch (value) {
            case 0:
                return KeyboardMode.Normal;
            case 1:
                return KeyboardMode.Overlay;
        }
        return KeyboardMode.Normal;
    }
}
