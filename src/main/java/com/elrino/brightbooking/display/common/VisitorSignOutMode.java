/*
 * Two sign-out modes with ids 0 and 1, converted in both directions by getValue and fromInteger.
 */
package com.elrino.brightbooking.display.common;

public enum VisitorSignOutMode {
    ByBadge(0),
    ByName(1);

    private final int id;

    VisitorSignOutMode(int id) {
        this.id = id;
    }

    public int getValue() {
        return id;
    }

    public static VisitorSignOutMode fromInteger(int n) {
        switch (n) {
            case 0:
                return ByBadge;
            case 1:
                return ByName;
        }
        // Any id other than 0 or 1 falls back to ByBadge.
        return ByBadge;
    }
}
