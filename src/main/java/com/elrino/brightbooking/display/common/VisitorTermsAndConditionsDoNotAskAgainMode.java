/*
 * Repeat-asking modes whose ids run from 1 to 3, starting at 1 rather than 0.
 * VisitorTermsAndConditionsViewDevice stores these ids in its DoNotAskAgainMode field.
 */
package com.elrino.brightbooking.display.common;

public enum VisitorTermsAndConditionsDoNotAskAgainMode {
    AskAlways(1),
    AskAfterXDays(2),
    AskOnce(3);

    private final int id;

    VisitorTermsAndConditionsDoNotAskAgainMode(int id) {
        this.id = id;
    }

    public int getValue() {
        return id;
    }

    public static VisitorTermsAndConditionsDoNotAskAgainMode fromInteger(int n) {
        switch (n) {
            case 1:
                return AskAlways;
            case 2:
                return AskAfterXDays;
            case 3:
                return AskOnce;
        }
        // An id outside 1 to 3, including 0, returns AskAlways.
        return AskAlways;
    }
}
