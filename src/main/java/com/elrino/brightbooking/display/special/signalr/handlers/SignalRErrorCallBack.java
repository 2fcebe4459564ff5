/*
 * Handles errors from a signalr4j connection: it logs the error, then asks the manager to tear the
 * connection down.
 */
package com.elrino.brightbooking.display.special.signalr.handlers;

import android.util.Log;

import com.github.signalr4j.client.ErrorCallback;
import com.elrino.brightbooking.display.special.signalr.SignalRManager;

/**
 * Handler for signalR general error in originating connection
 */

public class SignalRErrorCallBack implements ErrorCallback {

    private final SignalRManager signalRManager;

    public SignalRErrorCallBack(SignalRManager signalRManager) {
        this.signalRManager = signalRManager;

    }

    @Override
    public void onError(Throwable error) {

        Log.d("brightbooking-signalr", "Error callback", error);

        // Teardown runs asynchronously, so this callback returns without waiting for disconnect.
        signalRManager.closeSignalRConnection();
    }
}
