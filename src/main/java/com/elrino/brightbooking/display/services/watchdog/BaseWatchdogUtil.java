package com.elrino.brightbooking.display.services.watchdog;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * WatchdogService helps with starting/enabling the watchdog service
 * and sending different type of events (for ex: heartbeat)
 * to specify the state the application is in.
 */
public abstract class BaseWatchdogUtil implements IWatchdogService {
    public static final String WATCHDOG_EVENT_HEARTBEAT = "WATCHDOG_EVENT_HEARTBEAT";
    public static final String WATCHDOG_EVENT_EXIT = "WATCHDOG_EVENT_EXIT";
    public static final String WATCHDOG_EVENT_WAITING_FOR_ACTIVATION = "WATCHDOG_EVENT_WAITING_FOR_ACTIVATION";
    public static final String WATCHDOG_EVENT_STOP = "WATCHDOG_EVENT_STOP";
    public static final String WATCHDOG_EVENT_POSTPONE = "WATCHDOG_EVENT_POSTPONE";
    /**
     * 60 * 60 * 1000 = 3,600,000. It still fits easily in an int even when multiplied by 12.
     */
    public static final int ONE_HOUR_MS = 60 * 60 * 1000;


    /**
     * Get service class for current watchdog
     */
    protected abstract Class<?> getServiceClass();

    /**
     * Whether we need to enable the service or not
     * according to the build config and current device.
     */
    protected abstract boolean isServiceEnabled(Context context);

    /**
     * Get watchdog service name, used for logging
     */
    protected abstract String getServiceName();

    /**
     * Whether the current OS and watchdog service should run
     * as a foreground service.
     */
    protected abstract boolean usesForegroundService();

    /**
     * Start the WatchdogService and instructs it to enable the watchdog,
     * if it's supported on the device
     */
    @Override
    public void enable(Context context) {
        // Unsupported devices get no service start at all.
        if (!isServiceEnabled(context)) {
            return;
        }

        Log.w("brightbooking-watchdog", "[WatchdogManager] Starting " + getServiceName());
        // This intent carries no "event" or "timeout" extra. That absence is what tells it apart
        // from the intents built by trigger.
        Intent intent = new Intent(context, getServiceClass());
        intent.putExtra("origin", "WatchdogManager enable");
        startServiceWithApiLevelHandling(context, intent);
    }

    /**
     * Use this to trigger different kind of events types
     */

    @Override
    public void triggerHeartbeat(Context context, int timeoutSeconds) {
        trigger(context, WATCHDOG_EVENT_HEARTBEAT, timeoutSeconds);
    }

    @Override
    public void triggerExit(Context context, boolean dryRun) {
        // 120 * 60 * 1000 = 7,200,000. With dryRun true, the event is sent even when the service
        // is disabled.
        trigger(context, WATCHDOG_EVENT_EXIT, 120 * 60 * 1000, dryRun);
    }

    @Override
    public void triggerWaitingForActivation(Context context) {
        // 12h timeout
        trigger(context, WATCHDOG_EVENT_WAITING_FOR_ACTIVATION, 12 * ONE_HOUR_MS);
    }

    @Override
    public void triggerStop(Context context) {
        // A timeout of 0 goes out with the stop event.
        trigger(context, WATCHDOG_EVENT_STOP, 0);
    }

    @Override
    public void triggerPostpone(Context context) {
        // The value is 3,600,000.
        trigger(context, WATCHDOG_EVENT_POSTPONE, ONE_HOUR_MS);
    }

    /**
     * generic function to send event to the WatchdogService with the given type and timeout
     */
    protected void trigger(Context context, String type, int timeoutSeconds) {
        trigger(context, type, timeoutSeconds, false);
    }

    /**
     * To run commands during development even if the watchdog is not enabled
     */
    protected void trigger(Context context, String type, int timeoutSeconds, boolean dryRun) {
        // Only dryRun bypasses the enabled check. isServiceEnabled runs on every trigger, so it
        // has to stay cheap.
        if (!dryRun && !isServiceEnabled(context)) {
            return;
        }

        Log.i("brightbooking-watchdog", "Trigger " + type + " with timeout " + timeoutSeconds);

        Intent intent = new Intent(context, getServiceClass());
        intent.putExtra("origin", "trigger " + type);
        intent.putExtra("event", type);
        intent.putExtra("timeout", timeoutSeconds);
        startServiceWithApiLevelHandling(context, intent);
    }

    private void startServiceWithApiLevelHandling(Context context, Intent intent) {
        // startForegroundService exists only from API 26 (Android 8.0). The started service must
        // then call startForeground promptly, or Android stops it. usesForegroundService must
        // return false on older versions.
        if (usesForegroundService()) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
