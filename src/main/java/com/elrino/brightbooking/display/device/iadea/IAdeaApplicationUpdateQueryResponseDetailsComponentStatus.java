package com.elrino.brightbooking.display.device.iadea;

import com.google.gson.annotations.SerializedName;

/**
 * Per-component status inside query details; only ElriNoAPK is mapped.
 */
public class IAdeaApplicationUpdateQueryResponseDetailsComponentStatus {
    @SerializedName("ElriNoAPK")
    public IAdeaApplicationUpdateQueryResponseDetailsComponentStatusElriNoAPK ElriNoAPK;
}
