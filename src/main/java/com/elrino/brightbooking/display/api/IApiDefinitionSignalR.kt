package com.elrino.brightbooking.display.api

import com.elrino.brightbooking.display.common.SignalrData
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers

interface IApiDefinitionSignalR {
    /**
     * 200 with {data:{environment, connectionUri}}; a 404 means a platform with the classic
     * SignalR hub on the web API URL.
     */
    @GET("/api/signalr/version")
    @Headers("Authorization: Bearer")
    fun getVersion(): Call<SignalrData>
}
