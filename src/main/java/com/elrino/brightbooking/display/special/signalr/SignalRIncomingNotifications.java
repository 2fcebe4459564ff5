package com.elrino.brightbooking.display.special.signalr;

import android.util.Log;

import com.github.signalr4j.client.Action;
import com.elrino.brightbooking.display.special.signalr.models.PlatformBaseSignalREvent;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

/**
 * Mechanism for wrapping incoming SignalR notifications, by matching them to a specific event handler
 */
public class SignalRIncomingNotifications implements Action<JsonElement[]> {

    /**
     * Mapping from incoming SignalR action names to the event classes that process them
     */
    public Map<String, Class<? extends PlatformBaseSignalREvent>> actionMap;

    public SignalRIncomingNotifications() {
        actionMap = new HashMap<>();
    }

    @Override
    public void run(JsonElement[] jsonElements) throws Exception {
        // An empty array is dropped without logging. Otherwise element 0 is the action name and
        // any further elements are its parameters.
        if (jsonElements.length < 1) {
            // message is incomplete
            return;
        }

        // This runs outside the try block, so a first element that cannot be read as a string
        // throws out of run to the caller instead of being logged.
        String actionName = jsonElements[0].getAsString();
        try {

            // Every element after the action name is passed on, e.g. 3 incoming elements give 2
            // params.
            JsonElement[] param = new JsonElement[jsonElements.length - 1];

            System.arraycopy(jsonElements, 1, param, 0, jsonElements.length - 1);

            Log.d("brightbooking-signalr", "Received notification from platform: action " + actionName + " with " + param.length + " params");

            Class<? extends PlatformBaseSignalREvent> actionClass = actionMap.get(actionName);

            if (actionClass != null) {
                // we found a matching event, so create an instance of it and execute it
                PlatformBaseSignalREvent actionInstance = createInstance(actionClass);

                actionInstance.run(param);
            } else {
                // log that no event class matches the incoming action
                Log.d("brightbooking-signalr", "Received notification from platform, but cannot find a corresponding event class: action " + actionName);
            }
        } catch (Exception e) {
            Log.d("brightbooking-signalr", "Error while parsing received notification [" + actionName + "] from platform", e);
        }
    }

    /**
     * Creates a new event instance for each notification, which needs an accessible no-argument
     * constructor on the event class.
     */
    public PlatformBaseSignalREvent createInstance(Class<? extends PlatformBaseSignalREvent> className) throws Exception {
        return className.newInstance();
    }
}
