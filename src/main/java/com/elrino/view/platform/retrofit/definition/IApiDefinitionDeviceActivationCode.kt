/*
 * Declares the Retrofit calls for device activation: validating an activation code under two route
 * layouts, fetching a code, checking availability and exchanging credentials for a token.
 */
package com.elrino.view.platform.retrofit.definition

import com.elrino.view.models.device.DeviceActivateValidation
import com.elrino.view.models.device.DeviceActivateValidationResult
import com.elrino.view.models.system.Token
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface IApiDefinitionDeviceActivationCode {
    /**
     * Paths starting with a slash resolve against the host root, discarding any path in the base
     * URL.
     */
    @GET("/api/v1.0/DeviceActivationCode/Validate/{code}")
    fun validateActivationCode(@Path("code") code: String): Call<DeviceActivateValidation>

    @GET("/api/devices/activation-code/{code}")
    fun entryValidateActivationCode(@Path("code") code: String): Call<DeviceActivateValidationResult>

    @GET("/api/devices/activation-code")
    fun entryActivationCode(): Call<String>;

    /**
     * Only the status matters here, since the body type is Void.
     */
    @GET("/api/entry/available")
    fun connectingWithEntry(): Call<Void>;

    /**
     * The fields are sent as a form-encoded body whose names follow an OAuth 2 token request.
     */
    @FormUrlEncoded
    @POST("/connect/token")
    fun activate(@Field("username") username: String,
                 @Field("password") password: String,
                 @Field("grant_type") grantType: String,
                 @Field("scope") scope: String,
                 @Field("client_id") clientId: String,
                 @Field("client_secret") clientSecret: String): Call<Token>;
}
