/*
 * One link address from a network's link properties; boxed fields stay null when their JSON key is
 * absent.
 */
package com.elrino.brightbooking.display.device.iadea;

import com.google.gson.annotations.SerializedName;

public class IAdeaConnectivityManagerNetworkLinkPropertiesLinkAddressResponse {

    @SerializedName("address")
    public String Address;
    @SerializedName("prefixLength")
    public Integer PrefixLength;
    @SerializedName("linkLocal")
    public Boolean LinkLocal;
}
