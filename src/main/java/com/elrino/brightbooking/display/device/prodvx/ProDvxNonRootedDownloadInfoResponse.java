/*
 * Reply to GetDownloadInfo, giving a download's status, source URL, target directory and file
 * path. Progress and file size arrive as strings, so callers must parse them before doing
 * arithmetic.
 */
package com.elrino.brightbooking.display.device.prodvx;

import com.google.gson.annotations.SerializedName;

public class ProDvxNonRootedDownloadInfoResponse extends ProDvxNonRootedBaseResponse {
    @SerializedName("downloadStatus") public String DownloadStatus;
    @SerializedName("downloadUrl") public String DownloadUrl;
    @SerializedName("downloadDir") public String DownloadDir;
    @SerializedName("downloadFilePath") public String DownloadFilePath;
    @SerializedName("downloadProgress") public String DownloadProgress;
    @SerializedName("downloadFileSize") public String DownloadFileSize;
}
