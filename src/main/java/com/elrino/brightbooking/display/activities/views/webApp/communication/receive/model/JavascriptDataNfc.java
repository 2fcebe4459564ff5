/*
 * Payload for an NFC read, carrying the tag id and its data as two strings.
 */
package com.elrino.brightbooking.display.activities.views.webApp.communication.receive.model;

public class JavascriptDataNfc {
    public String nfcId;
    public String nfcData;

    public JavascriptDataNfc(String nfcId, String nfcData) {
        this.nfcId = nfcId;
        this.nfcData = nfcData;
    }
}
