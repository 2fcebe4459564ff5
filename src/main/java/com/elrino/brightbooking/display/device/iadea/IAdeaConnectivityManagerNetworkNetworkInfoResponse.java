/*
 * networkInfo part of each ConnectivityManagerGetAllNetworks entry. Type and subtype come both as
 * names and as integer codes, state and detailed state as plain strings, and the connection flags
 * as boxed Booleans, so any key absent from the JSON leaves its field null.
 */
package com.elrino.brightbooking.display.device.iadea;

import com.google.gson.annotations.SerializedName;

public class IAdeaConnectivityManagerNetworkNetworkInfoResponse {
    @SerializedName("typeName")
    public String TypeName;
    @SerializedName("type")
    public Integer Type;
    @SerializedName("subtypeName")
    public String SubtypeName;
    @SerializedName("subtype")
    public Integer Subtype;
    @SerializedName("state")
    public String State;
    @SerializedName("detailedState")
    public String DetailedState;
    @SerializedName("roaming")
    public Boolean Roaming;
    @SerializedName("failover")
    public Boolean Failover;
    @SerializedName("available")
    public Boolean Available;
    @SerializedName("connected")
    public Boolean Connected;
    @SerializedName("connectedOrConnecting")
    public Boolean ConnectedOrConnecting;
    @SerializedName("extraInfo")
    public String ExtraInfo;
}
