/*
 * Retrofit interface for another device's /v1 API: info and properties by GET, and LED color,
 * reboot, app update and settings by POST. getProperties returns a raw JsonObject rather than a
 * model. setSetting serializes any object as the JSON body. updateApplication uploads the file as
 * one multipart part and returns a raw ResponseBody, which the caller must close.
 */
package com.elrino.brightbooking.display.device.qbic;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface IApiDefinitionDeviceQbic {

    @GET("/v1/info")
    Call<QbicResponseDeviceInfoResults> getDeviceInfo();

    @GET("/v1/prop")
    Call<JsonObject> getProperties();

    /**
     * ledPath is put into the URL path, and Retrofit percent-encodes it because encoded is not
     * set.
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v1/led/{ledPath}")
    Call<Void> setLedColor(@Path("ledPath") String ledPath, @Body QbicRequestBodyLedControl body);

    @Headers({"Content-Type: application/json"})
    @POST("/v1/task/reboot")
    Call<Void> executeReboot();

    @Multipart
    @POST("/v1/task/update_app")
    Call<ResponseBody> updateApplication(
            @Part MultipartBody.Part file
    );

    @Headers({"Content-Type: application/json"})
    @POST("/v1/settings/{setting}")
    Call<Void> setSetting(@Path("setting") String setting, @Body Object body);

}
