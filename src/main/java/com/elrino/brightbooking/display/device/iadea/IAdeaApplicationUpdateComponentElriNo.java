package com.elrino.brightbooking.display.device.iadea;

import com.google.gson.annotations.SerializedName;

/**
 * Gson shape of the ElriNoAPK component of a solution. VersionCode is a Number, so any JSON
 * numeric form is accepted.
 */
public class IAdeaApplicationUpdateComponentElriNo {
    @SerializedName("link")
    public String Link;
    @SerializedName("packageName")
    public String PackageName;
    @SerializedName("checksum")
    public String Checksum;
    @SerializedName("checksumAlgorithm")
    public String ChecksumAlgorithm;
    @SerializedName("type")
    public String Type;
    @SerializedName("versionCode")
    public Number VersionCode;
    @SerializedName("versionName")
    public String VersionName;
    @SerializedName("allowUninstall")
    public Boolean AllowUninstall;
}
