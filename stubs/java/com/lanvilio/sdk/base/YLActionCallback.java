// Stand-in for the Lanvilio device SDK (com.lanvilio.sdk), whose parts outside this tree no registry serves: a
// plain replacement so the app's code runs. The callback of an asynchronous device action; the app overrides
// what it needs.
package com.lanvilio.sdk.base;

public class YLActionCallback {
    public void onSuccess() {
    }

    public void onFailure(int errorCode) {
    }
}
