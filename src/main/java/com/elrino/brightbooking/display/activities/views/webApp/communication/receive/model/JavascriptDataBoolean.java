/*
 * Single boolean payload, serialized by Gson as an object with one data field.
 */
package com.elrino.brightbooking.display.activities.views.webApp.communication.receive.model;

public class JavascriptDataBoolean {
    public boolean data;

    public JavascriptDataBoolean(boolean data) {
        this.data = data;
    }
}
