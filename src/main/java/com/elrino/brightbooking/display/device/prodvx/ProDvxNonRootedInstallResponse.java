/*
 * Reply to InstallFile, holding the token that GetInstallInfo takes and the install file path.
 */
package com.elrino.brightbooking.display.device.prodvx;

import com.google.gson.annotations.SerializedName;

public class ProDvxNonRootedInstallResponse extends ProDvxNonRootedBaseResponse {
    @SerializedName("installToken") public String InstallToken;
    @SerializedName("installFile") public String InstallFile;
}
