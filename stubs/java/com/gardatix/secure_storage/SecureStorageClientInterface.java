// Stand-in for the Gardatix device SDK (com.gardatix), whose parts outside this tree no registry serves: a
// plain replacement so the app's code runs. A client of the device's secure storage.
package com.gardatix.secure_storage;

public interface SecureStorageClientInterface {
    void init();
}
