// Stand-in for the Lanvilio device SDK (com.lanvilio.sdk), whose parts outside this tree no registry serves: a
// plain replacement so the app's code runs. Passes the outcome of a device action on to the app's callback, if
// it gave one.
package com.lanvilio.sdk.base;

public class ActionCallbackWrapper {
    private final YLActionCallback callback;

    public ActionCallbackWrapper(YLActionCallback callback) {
        this.callback = callback;
    }

    public void onSuccess() {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void onFailure(int errorCode) {
        if (callback != null) {
            callback.onFailure(errorCode);
        }
    }
}
