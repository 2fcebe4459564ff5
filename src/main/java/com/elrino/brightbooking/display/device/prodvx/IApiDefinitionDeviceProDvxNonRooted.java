/*
 * Retrofit interface for the device's /v1 HTTP API, where each method maps to one GET and returns
 * a Call that the caller must execute or enqueue. Downloads and installs work by token:
 * DownloadFile and InstallFile return replies carrying a token, which GetDownloadInfo and
 * GetInstallInfo take back to query status.
 */
package com.elrino.brightbooking.display.device.prodvx;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface IApiDefinitionDeviceProDvxNonRooted {
    @GET("/v1/getDeviceInfo")
    Call<ProDvxNonRootedDeviceInfo> GetDeviceInfo();

    @GET("/v1/getDownloadInfo")
    Call<ProDvxNonRootedDownloadInfoResponse> GetDownloadInfo(@Query("downloadToken") String token);

    @GET("/v1/getInstallInfo")
    Call<ProDvxNonRootedInstallInfoResponse> GetInstallInfo(@Query("installToken") String token);

    /**
     * url and dir use encoded = true, so Retrofit adds them to the query as given, and callers
     * must percent-encode them first.
     */
    @GET("/v1/downloadFile")
    Call<ProDvxNonRootedDownloadFileResponse> DownloadFile(@Query(value = "url", encoded = true) String url, @Query(value = "dir", encoded = true) String localDirectory);

    /**
     * file is sent as given, like url above. runAfterInstall is a Boolean, so null leaves that
     * parameter out of the query.
     */
    @GET("/v1/installFile")
    Call<ProDvxNonRootedInstallResponse> InstallFile(@Query(value = "file", encoded = true) String localFile, @Query("runAfterInstall") Boolean runAfterInstall);

    /**
     * lrgb is also sent as given, for this call and LedsSetAll.
     */
    @GET("/v1/setLeds")
    Call<Void> LedsSet(@Query(value = "lrgb", encoded = true) String lrgb);

    @GET("/v1/setAllLeds")
    Call<Void> LedsSetAll(@Query(value = "lrgb", encoded = true) String lrgb);

    @GET("/v1/setAllLedsOff")
    Call<Void> LedsSetAllOff();

    @GET("/v1/showSystemBars")
    Call<Void> SystemBarsShow();

    @GET("/v1/hideSystemBars")
    Call<Void> SystemBarsHide();

    @GET("/v1/showSystemBarButtons")
    Call<Void> SystemBarButtonsShow();

    @GET("/v1/hideSystemBarButtons")
    Call<Void> SystemBarButtonsHide();

    @GET("/v1/rebootDevice")
    Call<Void> Reboot();

    @GET("/v1/setScreenBacklightOn")
    Call<Void> ScreenOn();

    @GET("/v1/setScreenBacklightOff")
    Call<Void> ScreenOff();

    /**
     * level is an Integer, so null drops the parameter from the request.
     */
    @GET("/v1/setScreenBrightness")
    Call<Void> ScreenBrightness(@Query("level") Integer level);

    @GET("/v1/disableWatchdog")
    Call<Void> DisableWatchdog();
}
