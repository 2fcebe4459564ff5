/*
 * Status fields that Gson maps from the device API's JSON replies; the download and install
 * response types extend it.
 */
package com.elrino.brightbooking.display.device.prodvx;

import com.google.gson.annotations.SerializedName;

public class ProDvxNonRootedBaseResponse {
    @SerializedName("status") public String Status;
    @SerializedName("statustext") public String StatusText;
}
