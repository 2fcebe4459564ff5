/*
 * Result of EthernetManagerGetDhcpInfo, with every value a string; the JSON keys dns1 and dns2 map
 * to DnsAddress1 and DnsAddress2.
 */
package com.elrino.brightbooking.display.device.iadea;

import com.google.gson.annotations.SerializedName;

public class IAdeaEthernetManagerDhcpInfoResponse {
    @SerializedName("ipAddress")
    public String IpAddress;
    @SerializedName("netmask")
    public String Netmask;
    @SerializedName("gateway")
    public String Gateway;
    @SerializedName("dns1")
    public String DnsAddress1;
    @SerializedName("dns2")
    public String DnsAddress2;
}
