/*
 * Handles one event's JSON payload; a thrown JSONException is logged by the receiver.
 */
package com.elrino.brightbooking.display.activities.views.webApp.communication.receive;

import org.json.JSONException;
import org.json.JSONObject;

public interface WebCommunicationReceiverListener {
    void onReceive(JSONObject input) throws JSONException;
}
