/*
 * Routes named events with JSON payloads to registered listeners behind a one-way ready flag.
 * Listeners may be added with on only after callReady, except for acknowledgeConfirm, while
 * onReady queues callbacks until then or runs them at once if already ready. call starts one new
 * thread per listener, so handlers run concurrently and off the caller's thread.
 */
package com.elrino.brightbooking.display.activities.views.webApp.communication.receive;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebCommunicationReceiver {
    private Map<String, List<WebCommunicationReceiverListener>> listeners = new HashMap<>();
    private List<WebCommunicationReadyListener> readyListeners = new ArrayList<>();
    private boolean ready = false;

    public void on(String eventName, WebCommunicationReceiverListener listener) {
        // Registering early throws, so callers must register inside an onReady callback.
        if (!ready && !"acknowledgeConfirm".equals(eventName)) {
            throw new RuntimeException("Cannot listen to WebCommunicationReceiver when it is not ready. Use onReady method.");
        }

        List<WebCommunicationReceiverListener> receiverListeners = listeners.get(eventName);
        if (receiverListeners == null) {
            receiverListeners = new ArrayList<>();
            listeners.put(eventName, receiverListeners);
        }

        receiverListeners.add(listener);
    }

    public void call(String eventName, JSONObject input) {
        List<WebCommunicationReceiverListener> eventListeners = this.listeners.get(eventName);
        if (eventListeners == null) {
            return;
        }

        for (WebCommunicationReceiverListener listener : eventListeners) {
            // Each listener runs on its own thread; their order is not fixed and a JSONException
            // is only logged.
            new Thread(() -> {
                try {
                    listener.onReceive(input);
                } catch (JSONException e) {
                    Log.i("brightbooking-web-comm", "JSON Error: " + e);
                }
            }).start();
        }
    }

    public void onReady(WebCommunicationReadyListener listener) {
        if (ready) {
            listener.onReady();
        } else {
            readyListeners.add(listener);
        }
    }

    public void callReady() {
        // Later calls do nothing, so queued ready listeners are not run again.
        if (ready) {
            return;
        }

        // Set ready before calling listeners in case a listener calls callReady()
        ready = true;

        for(WebCommunicationReadyListener listener : readyListeners) {
            listener.onReady();
        }
    }
}
