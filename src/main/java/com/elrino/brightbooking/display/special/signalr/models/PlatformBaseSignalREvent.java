/*
 * Abstract base for SignalR events: each has a command ID and handles its JSON arguments in run.
 */
package com.elrino.brightbooking.display.special.signalr.models;

import com.google.gson.JsonElement;

import java.util.UUID;

abstract public class PlatformBaseSignalREvent {
    public UUID CommandId;

    abstract public void run(JsonElement[] arguments);
}
