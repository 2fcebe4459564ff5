/*
 * Reply to DownloadFile: the base status fields plus the URL and the token to pass to
 * GetDownloadInfo.
 */
package com.elrino.brightbooking.display.device.prodvx;

import com.google.gson.annotations.SerializedName;

public class ProDvxNonRootedDownloadFileResponse extends ProDvxNonRootedBaseResponse {
    @SerializedName("downloadUrl") public String DownloadUrl;
    @SerializedName("downloadToken") public String DownloadToken;
}
