// Stand-in for the Gardatix device SDK (com.gardatix), whose parts outside this tree no registry serves: a
// plain replacement so the app's code runs. Thrown when the secure storage library is missing.
package com.gardatix.secure_storage;

public class SecureStorageLibraryNotFoundException extends Exception {
    public SecureStorageLibraryNotFoundException(String message) {
        super(message);
    }
}
