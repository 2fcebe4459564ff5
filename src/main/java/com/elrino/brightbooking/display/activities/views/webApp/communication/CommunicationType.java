/*
 * Enumerates the two engine kinds, Chromium and Gecko, for web communication.
 */
package com.elrino.brightbooking.display.activities.views.webApp.communication;

public enum CommunicationType {
    Chromium,
    Gecko
}
