// Stand-in for the Gardatix device SDK (com.gardatix), whose parts outside this tree no registry serves: a
// plain replacement so the app's code runs. A client of the device's key-value store (CresStore).
package com.gardatix.cresstore;

import com.gardatix.cresstoreredis.CresStoreException;

public interface CresStoreClientInterface {
    void init();

    void subscribe(String filter) throws CresStoreException;

    /** The value stored under key; used by the stand-in signal transport. */
    String get(String key) throws CresStoreException;
}
