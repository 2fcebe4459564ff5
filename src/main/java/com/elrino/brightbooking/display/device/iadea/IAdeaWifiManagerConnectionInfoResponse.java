/*
 * Result of WifiManagerGetConnectionInfo: MAC and IP address, supplicant state and detailed state,
 * all strings, so callers compare text rather than enum constants.
 */
package com.elrino.brightbooking.display.device.iadea;

import com.google.gson.annotations.SerializedName;

public class IAdeaWifiManagerConnectionInfoResponse {
    @SerializedName("macAddress")
    public String MacAddress;
    @SerializedName("ipAddress")
    public String IpAddress;
    @SerializedName("supplicantState")
    public String SupplicantState;
    @SerializedName("detailedState")
    public String DetailedState;
}
