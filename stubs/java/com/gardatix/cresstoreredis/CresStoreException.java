// Stand-in for the Gardatix device SDK (com.gardatix), whose parts outside this tree no registry serves: a
// plain replacement so the app's code runs. Thrown when the CresStore fails or holds no result.
package com.gardatix.cresstoreredis;

public class CresStoreException extends Exception {
    public CresStoreException(String message) {
        super(message);
    }
}
