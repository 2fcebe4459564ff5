/*
 * Body of ConfigureWatchdogSession. Gson serializes the public fields under their own names, since
 * none has a SerializedName. timeOutDuration is a primitive int, so it is always present.
 */
package com.elrino.brightbooking.display.device.prodvx;

public class ProDvxSLBeWatchdogConfigureRequest {
    public String packageName;
    public String mainActivity;
    public int timeOutDuration;
    public String action;

    public ProDvxSLBeWatchdogConfigureRequest(String packageName, String mainActivity, int timeOutDuration, String action) {
        this.packageName = packageName;
        this.mainActivity = mainActivity;
        this.timeOutDuration = timeOutDuration;
        this.action = action;
    }
}
