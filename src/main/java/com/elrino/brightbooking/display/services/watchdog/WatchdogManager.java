package com.elrino.brightbooking.display.services.watchdog;

import android.content.Context;

import com.elrino.brightbooking.display.services.watchdog.prodvx.ProDVXWatchdogUtil;
import com.elrino.brightbooking.display.services.watchdog.prodvxslbe.ProDVXSLBeWatchdogUtil;
import com.elrino.brightbooking.display.services.watchdog.unsupported.UnsupportedWatchdogUtil;
import com.elrino.brightbooking.display.utils.ManufacturerUtils;

/**
 * WatchdogService helps with starting/enabling the watchdog service
 * and sending different type of events (for ex: heartbeat)
 * to specify the state the application is in.
 */
public class WatchdogManager {

    /**
     * Chosen once on first use and kept for the life of the process. Support is never re-checked
     * after that.
     */
    private static IWatchdogService watchdogService;
    private static IWatchdogService getWatchdogService() {
        if (watchdogService == null) {
            // SLBe is checked first, so it wins on a device that reports support for both. The
            // fallback keeps every call site working on devices with no watchdog.
            if (ManufacturerUtils.isProDvxSLBeWatchdogServiceSupported()) {
                watchdogService = new ProDVXSLBeWatchdogUtil();
            } else if (ManufacturerUtils.isProDvxWatchdogServiceSupported()) {
                watchdogService = new ProDVXWatchdogUtil();
            } else {
                watchdogService = new UnsupportedWatchdogUtil();
            }
        }
        return watchdogService;
    }

    /**
     * Start the WatchdogService and instructs it to enable the watchdog,
     * if it's supported on the device
     */
    public static void enable(Context context) {
        getWatchdogService().enable(context);
    }

    /**
     * Use this to trigger different kind of events types
     */
    public static void triggerHeartbeat(Context context, int timeoutSeconds) {
        getWatchdogService().triggerHeartbeat(context, timeoutSeconds);
    }
    public static void triggerExit(Context context, boolean dryRun) {
        getWatchdogService().triggerExit(context, dryRun);
    }
    public static void triggerWaitingForActivation(Context context) {
        getWatchdogService().triggerWaitingForActivation(context);
    }
    public static void triggerStop(Context context) {
        getWatchdogService().triggerStop(context);
    }
    public static void triggerPostpone(Context context) {
        getWatchdogService().triggerPostpone(context);
    }
}
