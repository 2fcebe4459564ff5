/*
 * Gson shape holding a description's text under its JSON "default" key.
 */
package com.elrino.brightbooking.display.device.iadea;

import com.google.gson.annotations.SerializedName;

public class IAdeaApplicationUpdateQueryResponseDescription {
    @SerializedName("default")
    public String Default;
}
