/*
 * One route in a network's link properties: destination and gateway as text, and a boolean read
 * from the key "default".
 */
package com.elrino.brightbooking.display.device.iadea;

import com.google.gson.annotations.SerializedName;

public class IAdeaConnectivityManagerNetworkLinkPropertiesRouteResponse {
    @SerializedName("destination")
    public String Destination;
    @SerializedName("gateway")
    public String Gateway;
    @SerializedName("default")
    public Boolean Default;
}
