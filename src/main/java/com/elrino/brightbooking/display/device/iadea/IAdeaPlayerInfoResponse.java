/*
 * Result of PlayerInfo: the device's serial number and player id, both as strings.
 */
package com.elrino.brightbooking.display.device.iadea;

import com.google.gson.annotations.SerializedName;

public class IAdeaPlayerInfoResponse {
    @SerializedName("serialNumber")
    public String SerialNumber;
    @SerializedName("playerId")
    public String PlayerId;
}
