/*
 * Logs each signalr4j connection state transition as an old-to-new pair and does nothing else.
 */
package com.elrino.brightbooking.display.special.signalr.handlers;

import android.util.Log;

import com.github.signalr4j.client.ConnectionState;
import com.github.signalr4j.client.StateChangedCallback;

/**
 * Handler for SignalR state change
 *
 */

public class SignalRStateChangedCallback implements StateChangedCallback {
    @Override
    public void stateChanged(ConnectionState oldState, ConnectionState newState) {
        Log.d("brightbooking-signalr", "Changed from state " + oldState + " to " + newState);
    }
}
