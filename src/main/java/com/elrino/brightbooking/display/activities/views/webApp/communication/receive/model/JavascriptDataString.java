/*
 * Single string payload, serialized by Gson as an object with one data field.
 */
package com.elrino.brightbooking.display.activities.views.webApp.communication.receive.model;

public class JavascriptDataString {
    public String data;

    public JavascriptDataString(String data) {
        this.data = data;
    }
}
