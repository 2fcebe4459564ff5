// Stand-in for the Gardatix device SDK (com.gardatix), whose parts outside this tree no registry serves: a
// plain replacement so the app's code runs. The result codes of CresStore calls.
package com.gardatix.cresstoreredis;

public enum CresStoreResult {
    CRESSTORE_SUCCESS(0),
    CRESSTORE_FAILURE_NULL_OBJECT(-1);

    private final int value;

    CresStoreResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The result with this code, or null for a code that has none. */
    public static CresStoreResult getEnum(int value) {
        for (CresStoreResult result : values()) {
            if (result.value == value) {
                return result;
            }
        }
        return null;
    }
}
