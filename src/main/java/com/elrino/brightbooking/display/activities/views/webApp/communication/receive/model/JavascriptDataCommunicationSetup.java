/*
 * Payload pairing a device id with a communication type, stored as the enum constant's name so it
 * serializes as plain text.
 */
package com.elrino.brightbooking.display.activities.views.webApp.communication.receive.model;

import com.elrino.brightbooking.display.activities.views.webApp.communication.CommunicationType;

public class JavascriptDataCommunicationSetup {
    public int deviceId;
    public String communicationType;

    public JavascriptDataCommunicationSetup(int id, CommunicationType type) {
        deviceId = id;
        communicationType = type.name();
    }
}
