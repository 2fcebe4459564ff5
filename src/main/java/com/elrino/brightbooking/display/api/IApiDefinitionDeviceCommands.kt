package com.elrino.brightbooking.display.api

import java.util.UUID
import retrofit2.Call
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface IApiDefinitionDeviceCommands {
    @POST("/api/device-commands/{id}/mark-processed")
    @Headers("Authorization: Bearer")
    fun MarkCommandProcessed(@Path("id") id: UUID?): Call<Void>
}
