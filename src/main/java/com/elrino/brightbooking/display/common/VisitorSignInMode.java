/*
 * Sign-in modes with fixed integer ids 0 to 2. getValue returns a mode's id and fromInteger turns
 * an id back into a mode.
 */
package com.elrino.brightbooking.display.common;

public enum VisitorSignInMode {
    SignInNormal(0),
    SignInNormalAndQrCodeOnBadge(1),
    QrCodeOnBadge(2);

    private final int id;

    VisitorSignInMode(int id) {
        this.id = id;
    }

    public int getValue() {
        return id;
    }

    public static VisitorSignInMode fromInteger(int n) {
        switch (n) {
            case 0:
                return SignInNormal;
            case 1:
                return SignInNormalAndQrCodeOnBadge;
            case 2:
                return QrCodeOnBadge;
        }
        // An id outside 0 to 2 falls back to SignInNormal instead of failing; for example,
        // fromInteger(7) gives SignInNormal.
        return SignInNormal;
    }
}
