// Stand-in for the Gardatix device SDK (com.gardatix), whose parts outside this tree no registry serves: a
// plain replacement so the app's code runs. The status codes of secure storage calls.
package com.gardatix.securestorage;

public enum SecureStorageStatus {
    SS_WRITEERROR(-2);

    private final int value;

    SecureStorageStatus(int value) {
        this.value = value;
    }

    /** The status with this code, or null for a code that has none. */
    public static SecureStorageStatus getEnum(int value) {
        for (SecureStorageStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return null;
    }
}
