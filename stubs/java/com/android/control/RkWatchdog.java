// Stand-in for the device system class com.android.control.RkWatchdog (the hardware watchdog of Rockchip based
// ProDVX displays), which no registry serves: a plain replacement so the app's code runs. It touches no device
// node; each feed is counted and logged (tag "RkWatchdogStandIn").
package com.android.control;

import android.util.Log;

public class RkWatchdog {
    private static final String TAG = "RkWatchdogStandIn";

    private int feeds;
    private long lastFeedAt;

    public void GetFoodToDog() {
        long now = System.currentTimeMillis();
        feeds++;
        Log.i(TAG, "watchdog fed (feed " + feeds + (lastFeedAt == 0 ? "" : ", " + (now - lastFeedAt) + " ms after the last") + ")");
        lastFeedAt = now;
    }
}
