/*
 * Body of FeedWatchdog, holding only the package name, serialized under the key packageName.
 */
package com.elrino.brightbooking.display.device.prodvx;

public class ProDvxSLBeWatchdogFeedRequest {
    public String packageName;

    public ProDvxSLBeWatchdogFeedRequest(String packageName) {
        this.packageName = packageName;
    }
}
