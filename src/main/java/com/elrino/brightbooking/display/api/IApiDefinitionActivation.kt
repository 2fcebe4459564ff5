/*
 * Retrofit interface with two GET calls that fetch an activation code: one returns the bare body
 * as a String, the other a DeviceActivationCodeGenerate object.
 */
package com.elrino.brightbooking.display.api

import com.elrino.brightbooking.display.common.DeviceActivationCodeGenerate
import retrofit2.Call
import retrofit2.http.GET

interface IApiDefinitionActivation {
    @GET("/api/devices/activation-code")
    fun getMwvOrEntryActivationCode(): Call<String>

    //view-only
    @GET("/api/v1.0/DeviceActivationCode/Generate")
    fun getViewActivationCode(): Call<DeviceActivationCodeGenerate>
}
