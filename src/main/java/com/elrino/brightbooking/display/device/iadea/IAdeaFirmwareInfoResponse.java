/*
 * Result of FirmwareInfo: firmware, software and player versions, device family, and addon id,
 * version and description, all strings, so any version comparison is left to callers.
 */
package com.elrino.brightbooking.display.device.iadea;

import com.google.gson.annotations.SerializedName;

public class IAdeaFirmwareInfoResponse {
    @SerializedName("firmwareVersion")
    public String FirmwareVersion;
    @SerializedName("softwareVersion")
    public String SoftwareVersion;
    @SerializedName("playerVersion")
    public String PlayerVersion;
    @SerializedName("family")
    public String Family;
    @SerializedName("addonId")
    public String AddonId;
    @SerializedName("addonVersion")
    public String AddonVersion;
    @SerializedName("addonDescription")
    public String AddonDescription;
}
