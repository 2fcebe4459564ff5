/*
 * Retrofit interface for a device's local HTTP API, covering system info, mirrors of Android
 * Wi-Fi, Ethernet and connectivity manager calls, update-solution management, app start and
 * reboot, audio, display and light control, admin password change and token login. Every path
 * starts with a slash, so Retrofit resolves it against the host root of the base URL and drops any
 * path the base URL has. Every call but Login sends a static "Authorization: Bearer" header; Login
 * posts credentials as form fields and returns the IAdeaToken. Calls typed Call<Void> expect no
 * response body.
 */
package com.elrino.brightbooking.display.device.iadea;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface IApiDefinitionDeviceIAdea {
    //region Common
    @GET("/v2/system/playerInfo")
    @Headers("Authorization: Bearer")
    Call<IAdeaPlayerInfoResponse> PlayerInfo();

    @GET("/v2/system/firmwareInfo")
    @Headers("Authorization: Bearer")
    Call<IAdeaFirmwareInfoResponse> FirmwareInfo();

    @GET("/v2/system/modelInfo")
    @Headers("Authorization: Bearer")
    Call<IAdeaModelInfoResponse> ModelInfo();
    //endregion

    //region Specific

    //region Connectivity

    //region Wi-Fi
    @GET("/v2/android.net.wifi.WifiManager/isWifiEnabled")
    @Headers("Authorization: Bearer")
    Call<Boolean> WifiManagerIsWifiEnabled();

    @GET("/v2/android.net.wifi.WifiManager/getConnectionInfo")
    @Headers("Authorization: Bearer")
    Call<IAdeaWifiManagerConnectionInfoResponse> WifiManagerGetConnectionInfo();
    //endregion

    //region Ethernet
    @GET("/v2/android.net.ethernet.EthernetManager/getSavedEthConfig")
    @Headers("Authorization: Bearer")
    Call<IAdeaEthernetManagerSavedEthConfigResponse> EthernetManagerGetSavedEthConfig();

    @GET("/v2/android.net.ethernet.EthernetManager/getDhcpInfo")
    @Headers("Authorization: Bearer")
    Call<IAdeaEthernetManagerDhcpInfoResponse> EthernetManagerGetDhcpInfo();
    //endregion

    @GET("/v2/android.net.ConnectivityManager/getAllNetworks")
    @Headers("Authorization: Bearer")
    Call<ArrayList<IAdeaConnectivityManagerNetworkResponse>> ConnectivityManagerGetAllNetworks();
    //endregion

    //region Update solutions
    @POST("/v2/app/solutions/list")
    @Headers("Authorization: Bearer")
    Call<ArrayList<IAdeaSolutionsListResponse>> SolutionsList();

    /**
     * Insert and update take the same request shape, and both answer with the solution's query
     * view, so state and component progress can be read straight from the reply.
     */
    @POST("/v2/app/solutions/insert")
    @Headers("Authorization: Bearer")
    Call<IAdeaSolutionsQueryResponse> SolutionsInsert(@Body IAdeaSolutionsInsertUpdateRequest request);

    @POST("/v2/app/solutions/update")
    @Headers("Authorization: Bearer")
    Call<IAdeaSolutionsQueryResponse> SolutionsUpdate(@Body IAdeaSolutionsInsertUpdateRequest request);

    /**
     * Query takes only a solution name and returns its components, its state and per-component
     * progress inside Details.
     */
    @POST("/v2/app/solutions/query")
    @Headers("Authorization: Bearer")
    Call<IAdeaSolutionsQueryResponse> SolutionQuery(@Body IAdeaSolutionsQueryRequest request);
    //endregion

    //region Player operations
    @POST("/v2/app/start")
    @FormUrlEncoded
    @Headers("Authorization: Bearer")
    Call<Void> AppStart(@Field("packageName") String packageName, @Field("className") String className);

    /**
     * Reboot sends no body and expects none, so only the HTTP outcome signals success.
     */
    @POST("/v2/task/reboot")
    @Headers("Authorization: Bearer")
    Call<Void> Reboot();
    //endregion

    //region Peripherals
    @POST("/v2/hardware/audioOut")
    @FormUrlEncoded
    @Headers("Authorization: Bearer")
    Call<Void> VolumeControl(@Field("id") Integer id, @Field("masterSoundLevel") String masterSoundLevel);

    /**
     * Display and audio controls address an output by integer id and pass the power or level as a
     * string form field.
     */
    @POST("/v2/hardware/display")
    @FormUrlEncoded
    @Headers("Authorization: Bearer")
    Call<Void> ScreenControl(@Field("id") Integer id, @Field("power") String power);

    /**
     * Light control picks the light by name rather than by id, with an integer brightness and a
     * string color.
     */
    @POST("/v2/hardware/light")
    @FormUrlEncoded
    @Headers("Authorization: Bearer")
    Call<Void> LedControl(@Field("name") String name, @Field("brightness") Integer brightness, @Field("color") String color);
    //endregion

    //region Security
    @POST("/v2/security/users/admin")
    @FormUrlEncoded
    @Headers("Authorization: Bearer")
    Call<Void> ChangePassword(@Field("password") String password);
    //endregion

    //endregion

    //region OAuth
    @POST("/v2/oauth2/token")
    @FormUrlEncoded
    Call<IAdeaToken> Login(@Field("grant_type") String grantType, @Field("username") String username, @Field("password") String password);
    //endregion
}
