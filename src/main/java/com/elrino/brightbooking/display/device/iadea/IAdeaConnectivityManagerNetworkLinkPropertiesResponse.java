/*
 * Link properties of one network from ConnectivityManagerGetAllNetworks: interface name,
 * addresses, DNS servers, routes and a single domains string. A list whose key is absent stays
 * null, not empty.
 */
package com.elrino.brightbooking.display.device.iadea;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class IAdeaConnectivityManagerNetworkLinkPropertiesResponse {
    @SerializedName("linkAddresses")
    public ArrayList<IAdeaConnectivityManagerNetworkLinkPropertiesLinkAddressResponse> LinkAddresses;
    @SerializedName("dnsServers")
    public ArrayList<String> DnsServers;
    @SerializedName("domains")
    public String Domains;
    @SerializedName("interfaceName")
    public String InterfaceName;
    @SerializedName("routes")
    public ArrayList<IAdeaConnectivityManagerNetworkLinkPropertiesRouteResponse> Routes;
}
