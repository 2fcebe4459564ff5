// Stand-in for the Gardatix device SDK (com.gardatix), whose parts outside this tree no registry serves: a
// plain replacement so the app's code runs. Thrown when the CresStore library is missing.
package com.gardatix.cresstore;

public class CresStoreLibraryNotFoundException extends Exception {
    public CresStoreLibraryNotFoundException(String message) {
        super(message);
    }
}
