package com.elrino.view.platform.retrofit.definition

import com.elrino.view.models.system.Token
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface IApiDefinitionAuthentication {
    // The caller URL-encodes every value itself, so the fields are sent as given.
    @FormUrlEncoded
    @POST("/connect/token")
    fun refreshToken(@Field("grant_type", encoded = true) grantType: String,
                     @Field("scope", encoded = true) scope: String,
                     @Field("device_type", encoded = true) deviceType: String,
                     @Field("client_id", encoded = true) clientId: String,
                     @Field("refresh_token", encoded = true) refreshToken: String): Call<Token>;
}
