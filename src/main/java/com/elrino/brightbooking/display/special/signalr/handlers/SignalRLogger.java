/*
 * Forwards log output from the signalr4j client to the Android log.
 */
package com.elrino.brightbooking.display.special.signalr.handlers;

import android.util.Log;

import com.github.signalr4j.client.LogLevel;
import com.github.signalr4j.client.Logger;

/**
 * Handler for SignalR logging messages
 *
 */

public class SignalRLogger implements Logger {

    @Override
    public void log(String message, LogLevel level) {
        // Every branch writes at error priority, so messages of all levels show up under the same
        // priority.
        if (level == LogLevel.Critical) {
            Log.e("brightbooking-signalr", message);
        } else if (level == LogLevel.Information) {
            Log.e("brightbooking-signalr", message);
        } else if (level == LogLevel.Verbose) {
            Log.e("brightbooking-signalr", message);
        } else {
            Log.e("brightbooking-signalr", message);
        }
    }
}
