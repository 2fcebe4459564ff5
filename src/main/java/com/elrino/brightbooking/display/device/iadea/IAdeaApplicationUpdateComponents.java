package com.elrino.brightbooking.display.device.iadea;

import com.google.gson.annotations.SerializedName;

/**
 * Component map of a solution. Only the ElriNoAPK key is mapped; Gson ignores any other keys.
 */
public class IAdeaApplicationUpdateComponents {
    @SerializedName("ElriNoAPK")
    public IAdeaApplicationUpdateComponentElriNo ElriNoAPK;
}
