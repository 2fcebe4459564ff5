/*
 * Retrofit interface for a Neat device's HTTP API that reads device information and sets the LED
 * state and brightness.
 */
package com.elrino.brightbooking.display.api

import com.elrino.brightbooking.display.device.neat.NeatDeviceInfo
import com.elrino.brightbooking.display.device.neat.NeatLedState
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Query

interface IApiDefinitionDeviceNeat {
    /**
     * Relative paths resolve against whatever base URL the Retrofit instance is built with.
     */
    @GET("deviceinfo")
    fun deviceInfo(): Call<NeatDeviceInfo>

    /**
     * State and brightness are sent as query parameters, and Call<Void> means no response body is
     * parsed.
     */
    @PUT("leds")
    fun led(@Query("state") ledState: NeatLedState, @Query("brightness") brightness: Int): Call<Void>
}
