/*
 * Body of StopWatchdogSession, with the same single packageName field as the feed request.
 */
package com.elrino.brightbooking.display.device.prodvx;

public class ProDvxSLBeWatchdogStopRequest {
    public String packageName;

    public ProDvxSLBeWatchdogStopRequest(String packageName) {
        this.packageName = packageName;
    }
}
