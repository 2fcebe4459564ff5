package com.elrino.brightbooking.display.device.amino;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the EELM serial-number request. Gson leaves the value null when the key is absent.
 */
public class AminoSerialNumberResponse {
    @SerializedName("serialNumber")
    private String serialNumber;

    public String getSerialNumber() {
        return serialNumber;
    }
}
