/*
 * Reply to GetInstallInfo: the base status fields plus the package name, install file and install
 * status, all kept as strings.
 */
package com.elrino.brightbooking.display.device.prodvx;

import com.google.gson.annotations.SerializedName;

public class ProDvxNonRootedInstallInfoResponse extends ProDvxNonRootedBaseResponse {
    @SerializedName("packageName") public String PackageName;
    @SerializedName("installFile") public String InstallFile;
    @SerializedName("installStatus") public String InstallStatus;
}
