package com.elrino.brightbooking.display.special.signalr.handlers;

import com.elrino.brightbooking.display.special.signalr.SignalRManager;

/**
 * helper for running a signalr connected handler and setting signalR boolean to connected at the same time
 *
 */

public class SignalRIsConnectedEventHandler extends SignalRGenericEventHandler {
    public SignalRIsConnectedEventHandler(SignalRManager signalRManager, boolean queueCheckForMissedCommandsIfOccurs, String logFollowingMessage) {
        super(signalRManager, queueCheckForMissedCommandsIfOccurs, logFollowingMessage);
    }

    /**
     * Logs first and then sets the connected flag under the manager's lock. isConnected reports
     * true only after this has run.
     */
    @Override
    public void run() {
        super.run();
        this.signalRManager.markSignalRDotNetFrameworkConnectionConnected();
    }
}
