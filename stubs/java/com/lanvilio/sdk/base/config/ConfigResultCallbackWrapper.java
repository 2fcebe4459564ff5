// Stand-in for the Lanvilio device SDK (com.lanvilio.sdk), whose parts outside this tree no registry serves: a
// plain replacement so the app's code runs. Passes the result of a config call on to the app's callback, if it
// gave one.
package com.lanvilio.sdk.base.config;

import android.os.Bundle;

public class ConfigResultCallbackWrapper {
    private final YLConfigResultCallback callback;

    public ConfigResultCallbackWrapper(YLConfigResultCallback callback) {
        this.callback = callback;
    }

    public void onResult(Bundle result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
