/*
 * Result of EthernetManagerGetSavedEthConfig: the stored interface, address, netmask, DNS and
 * connect mode, all as strings; the keys ifName and dnsAddr map to InterfaceName and DnsAddress.
 */
package com.elrino.brightbooking.display.device.iadea;

import com.google.gson.annotations.SerializedName;

public class IAdeaEthernetManagerSavedEthConfigResponse {
    @SerializedName("ifName")
    public String InterfaceName;
    @SerializedName("ipAddress")
    public String IpAddress;
    @SerializedName("netmask")
    public String Netmask;
    @SerializedName("dnsAddr")
    public String DnsAddress;
    @SerializedName("connectMode")
    public String ConnectMode;
}
