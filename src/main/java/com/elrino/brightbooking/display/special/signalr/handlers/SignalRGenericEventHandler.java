/*
 * Runnable used for signalr4j connection events; on its own it only logs its fixed message.
 * Subclasses extend run to act on the shared manager.
 */
package com.elrino.brightbooking.display.special.signalr.handlers;

import android.util.Log;

import com.elrino.brightbooking.display.special.signalr.SignalRManager;

/**
 * Handler for basic SignalR events, logs the given message
 */
public class SignalRGenericEventHandler implements Runnable {

    protected final SignalRManager signalRManager;
    /**
     * Stored for subclasses; the base run reads only logFollowingMessage.
     */
    protected final boolean queueCheckForMissedCommandsIfOccurs;
    protected final String logFollowingMessage;

    public SignalRGenericEventHandler(SignalRManager signalRManager, boolean queueCheckForMissedCommandsIfOccurs, String logFollowingMessage) {
        this.signalRManager = signalRManager;
        this.queueCheckForMissedCommandsIfOccurs = queueCheckForMissedCommandsIfOccurs;
        this.logFollowingMessage = logFollowingMessage;
    }

    @Override
    public void run() {

        Log.d("brightbooking-signalr", logFollowingMessage);
    }
}
