// Stand-in for the Lanvilio device SDK (com.lanvilio.sdk), whose parts outside this tree no registry serves: a
// plain replacement so the app's code runs. The callback that receives the result of an asynchronous config
// call.
package com.lanvilio.sdk.base.config;

import android.os.Bundle;

public interface YLConfigResultCallback {
    void onResult(Bundle result);
}
