/*
 * Retrofit interface that posts a SonyRequestBody to a Sony device's audio, system and appControl
 * endpoints. Several methods share the same path and differ only in the type Retrofit deserializes
 * the response into, so the caller picks the method that matches what it puts in the request body.
 */
package com.elrino.brightbooking.display.api

import com.elrino.brightbooking.display.device.sony.SonyRequestBody
import com.elrino.brightbooking.display.device.sony.SonyResponseBody
import com.elrino.brightbooking.display.device.sony.SonyResponseBodySystemInformation
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface IApiDefinitionDeviceSony {

    // AUDIO

    @POST("audio")
    fun audioAny(
            @Body requestBody: SonyRequestBody
    ): Call<SonyResponseBody<Any>>

    // SYSTEM

    @POST("system")
    fun systemSystemInformation(
            @Body requestBody: SonyRequestBody
    ): Call<SonyResponseBody<SonyResponseBodySystemInformation>>

    /**
     * Same endpoint as systemSystemInformation, but the Any payload leaves the result untyped.
     */
    @POST("system")
    fun systemAny(
            @Body requestBody: SonyRequestBody
    ): Call<SonyResponseBody<Any>>

    // APP CONTROL

    @POST("appControl")
    fun appControlApplicationList(
            @Body requestBody: SonyRequestBody
    ): Call<SonyResponseBody<List<Map<String, String>>>>

    /**
     * The result is a single string map, where appControlApplicationList expects a list of such
     * maps.
     */
    @POST("appControl")
    fun appControlPrepareAppUpload(
            @Body requestBody: SonyRequestBody
    ): Call<SonyResponseBody<Map<String, String>>>

    @POST("appControl")
    fun appControlAny(
            @Body requestBody: SonyRequestBody
    ): Call<SonyResponseBody<Any>>

}
