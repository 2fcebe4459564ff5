package com.elrino.brightbooking.display.api

import com.elrino.brightbooking.display.common.DeviceHeartbeat
import com.elrino.brightbooking.display.common.DeviceHeartbeatResult
import com.elrino.brightbooking.display.common.DeviceModifyVisitorConfigurationPrinter
import com.elrino.brightbooking.display.common.TenantView
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Methods with an Authorization header get the bearer token from the platform interceptor.
 */
interface IApiDefinitionDevices {
    /**
     * 400 while the code is not activated yet (header OwinContextDisplayActivationCodeValidTill),
     * 412 when the code was deleted, 200 with the tenant once activated.
     */
    @GET("/api/devices/activation-code/{code}")
    fun GetActivationCodeActivated(@Path("code") code: String?): Call<TenantView>

    @GET("/api/devices/activation-code-nested")
    @Headers("Authorization: Bearer")
    fun GetActivationCodeNestedAsync(): Call<String>

    @GET("/api/devices/web-app-url")
    @Headers("Authorization: Bearer")
    fun GetWebAppUrl(): Call<String>

    /**
     * 200 with the full result, or 304 for a partial heartbeat with nothing changed.
     */
    @POST("/api/devices/heartbeat")
    @Headers("Authorization: Bearer")
    fun Heartbeat(@Body heartbeat: DeviceHeartbeat): Call<DeviceHeartbeatResult>

    /**
     * The path ends in /deactivate, which the platform interceptor neither retries nor refreshes
     * the token for.
     */
    @POST("/api/devices/{id}/deactivate")
    @Headers("Authorization: Bearer")
    fun Deactivate(@Path("id") id: Int?): Call<String>

    @PUT("/api/devices/visitor-configuration-printer")
    @Headers("Authorization: Bearer")
    fun VisitorConfigurationPrinterAsync(@Body visitorConfigurationPrinter: DeviceModifyVisitorConfigurationPrinter): Call<Void>
}
