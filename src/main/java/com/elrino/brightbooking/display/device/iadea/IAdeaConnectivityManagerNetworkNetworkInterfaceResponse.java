/*
 * networkInterface part of each ConnectivityManagerGetAllNetworks entry: interface name, display
 * name and MTU, each null when its key is absent.
 */
package com.elrino.brightbooking.display.device.iadea;

import com.google.gson.annotations.SerializedName;

public class IAdeaConnectivityManagerNetworkNetworkInterfaceResponse {
    @SerializedName("name")
    public String Name;
    @SerializedName("displayName")
    public String DisplayName;
    @SerializedName("mtu")
    public Integer Mtu;
}
