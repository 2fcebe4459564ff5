/*
 * Gson shape of a solution query's details: the per-component status and the first-install,
 * last-modify and last-sync times, which Gson parses into Date values.
 */
package com.elrino.brightbooking.display.device.iadea;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class IAdeaApplicationUpdateQueryResponseDetails {
    @SerializedName("componentStatus")
    public IAdeaApplicationUpdateQueryResponseDetailsComponentStatus ComponentStatus;
    @SerializedName("firstInstallTime")
    public Date FirstInstallTime;
    @SerializedName("lastModifyTime")
    public Date LastModifyTime;
    @SerializedName("lastSyncTime")
    public Date LastSyncTime;
}
