package com.elrino.brightbooking.display.api

import retrofit2.Call
import retrofit2.http.GET

/**
 * Asked on the entry API before activation. A success means the entry API knows the code; a
 * failure carries the tenant type in the X-TenantType header.
 */
interface IApiDefinitionAuthenticationEntry {
    @GET("/api/entry/available")
    fun Available(): Call<Void>
}
