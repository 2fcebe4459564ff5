/*
 * Event handler that logs its message and then tears the connection down. It is wired to the
 * closed and reconnecting events.
 */
package com.elrino.brightbooking.display.special.signalr.handlers;

import com.elrino.brightbooking.display.special.signalr.SignalRManager;

/**
 * Helper for running SignalR event handlers and disconnecting at the same time
 *
 */

public class SignalRMustDisconnectEventHandler extends SignalRGenericEventHandler {
    public SignalRMustDisconnectEventHandler(SignalRManager signalRManager, boolean queueCheckForMissedCommandsIfOccurs, String logFollowingMessage) {
        super(signalRManager, queueCheckForMissedCommandsIfOccurs, logFollowingMessage);
    }

    @Override
    public void run() {
        super.run();
        // Runs after the log line, so the message comes out before teardown starts on its
        // background thread.
        this.signalRManager.closeSignalRConnection();
    }
}
