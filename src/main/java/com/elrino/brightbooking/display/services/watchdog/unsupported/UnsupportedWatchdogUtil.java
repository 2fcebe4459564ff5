/*
 * Watchdog implementation for unsupported devices: enable only writes a debug log line, and every
 * trigger method returns without doing anything. Callers can therefore invoke them
 * unconditionally.
 */
package com.elrino.brightbooking.display.services.watchdog.unsupported;

import android.content.Context;
import android.util.Log;

import com.elrino.brightbooking.display.services.watchdog.IWatchdogService;

public class UnsupportedWatchdogUtil implements IWatchdogService {
    @Override
    public void enable(Context context) {
        Log.d("brightbooking-watchdog", "[WatchdogManager] Device not supported, no watchdog service enabled");
    }

    @Override
    public void triggerHeartbeat(Context context, int timeout) {
    }

    @Override
    public void triggerPostpone(Context context) {
    }

    @Override
    public void triggerWaitingForActivation(Context context) {
    }

    @Override
    public void triggerStop(Context context) {
    }

    @Override
    public void triggerExit(Context context, boolean activated) {
    }
}
