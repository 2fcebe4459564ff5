/*
 * One element of the ConnectivityManagerGetAllNetworks list, nesting the network's info, link
 * properties and interface; any missing part stays null.
 */
package com.elrino.brightbooking.display.device.iadea;

import com.google.gson.annotations.SerializedName;

public class IAdeaConnectivityManagerNetworkResponse {
    @SerializedName("networkInfo")
    public IAdeaConnectivityManagerNetworkNetworkInfoResponse NetworkInfo;
    @SerializedName("linkProperties")
    public IAdeaConnectivityManagerNetworkLinkPropertiesResponse LinkProperties;
    @SerializedName("networkInterface")
    public IAdeaConnectivityManagerNetworkNetworkInterfaceResponse NetworkInterface;
}
