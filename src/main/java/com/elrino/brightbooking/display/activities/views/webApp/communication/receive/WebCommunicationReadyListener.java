/*
 * Callback run once the web communication receiver becomes ready.
 */
package com.elrino.brightbooking.display.activities.views.webApp.communication.receive;

public interface WebCommunicationReadyListener {
    void onReady();
}
