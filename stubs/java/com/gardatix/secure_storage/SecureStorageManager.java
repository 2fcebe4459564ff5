// Stand-in for the Gardatix device SDK (com.gardatix), whose parts outside this tree no registry serves: a
// plain replacement so the app's code runs. The app's secure storage client; init() marks it ready for the
// app's package.
package com.gardatix.secure_storage;

import android.content.Context;
import android.util.Log;

public class SecureStorageManager implements SecureStorageClientInterface {
    private static final String TAG = "GardatixStandIn";

    private final String packageName;
    private boolean initialised;

    public SecureStorageManager(Context context) {
        this.packageName = context.getPackageName();
    }

    @Override
    public void init() {
        initialised = true;
        Log.i(TAG, "secure storage initialised for " + packageName);
    }
}
