/*
 * Contract for watchdog implementations: enable starts the service, and each trigger method sends
 * one event. WatchdogManager picks one implementation and forwards its static calls to it.
 */
package com.elrino.brightbooking.display.services.watchdog;

import android.content.Context;

public interface IWatchdogService {
    void enable(Context context);
    void triggerHeartbeat(Context context, int timeoutSeconds);
    void triggerExit(Context context, boolean dryRun);
    void triggerWaitingForActivation(Context context);
    void triggerStop(Context context);
    void triggerPostpone(Context context);
}
