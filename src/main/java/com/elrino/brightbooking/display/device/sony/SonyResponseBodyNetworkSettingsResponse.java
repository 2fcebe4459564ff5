/*
 * Gson model of one network interface: name, hardware address, IPv4 and IPv6 addresses, gateway,
 * netmask and a list of DNS servers. The list is null, not empty, when the key is missing.
 */
package com.elrino.brightbooking.display.device.sony;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SonyResponseBodyNetworkSettingsResponse {
    @SerializedName("netif") public String netif;
    @SerializedName("hwAddr") public String hwAddr;
    @SerializedName("ipAddrV4") public String ipAddrV4;
    @SerializedName("ipAddrV6") public String ipAddrV6;
    @SerializedName("gateway") public String gateway;
    @SerializedName("netmask") public String netmask;
    @SerializedName("dns") public List<String> dns;
}
