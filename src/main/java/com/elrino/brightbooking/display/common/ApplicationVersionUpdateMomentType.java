/*
 * Two update moments with codes 0 and 1; fromInteger turns a code back into a constant.
 */
package com.elrino.brightbooking.display.common;

public enum ApplicationVersionUpdateMomentType {
    AsSoonAsPossible(0),
    BeforeNextScheduledReboot(1);

    private final int id;
    private ApplicationVersionUpdateMomentType(final int value) {
        id = value;
    }
    public int getValue() {
        return id;
    }
    public static ApplicationVersionUpdateMomentType fromInteger(int x) {
        switch(x) {
            case 0:
                return AsSoonAsPossible;
            case 1:
                return BeforeNextScheduledReboot;
        }
        // Any other code, such as 5 or -1, falls back to AsSoonAsPossible rather than failing.
        return AsSoonAsPossible;
    }
}
