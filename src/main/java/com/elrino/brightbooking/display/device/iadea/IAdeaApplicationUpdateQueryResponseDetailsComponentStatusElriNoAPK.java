package com.elrino.brightbooking.display.device.iadea;

import com.google.gson.annotations.SerializedName;

/**
 * State and progress of the ElriNoAPK component. Both are boxed, so a missing key stays null.
 */
public class IAdeaApplicationUpdateQueryResponseDetailsComponentStatusElriNoAPK {
    @SerializedName("state")
    public String State;
    @SerializedName("progress")
    public Double Progress;
}
