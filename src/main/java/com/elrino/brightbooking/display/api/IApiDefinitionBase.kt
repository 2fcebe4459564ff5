package com.elrino.brightbooking.display.api

import com.elrino.brightbooking.display.common.Token
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Token endpoint of the tenant API. The path ends in /token, which the platform interceptor checks
 * to stop retrying a rejected (400) token request.
 */
interface IApiDefinitionBase {
    @FormUrlEncoded
    @POST("/token")
    fun GetTokenWithDisplayActivationCode(
            @Field("username") username: String?,
            @Field("password") password: String?,
            @Field("grant_type") grantType: String?,
            @Field("client_id") clientId: String?,
            @Field("client_secret") clientSecret: String?
    ): Call<Token>

    /**
     * The flag goes out as header RefreshTokenRequest, so the form itself is the standard refresh
     * token grant.
     */
    @FormUrlEncoded
    @POST("/token")
    fun GetTokenWithRefreshToken(
            @Header("RefreshTokenRequest") refreshTokenRequest: Boolean,
            @Field("refresh_token") refreshToken: String?,
            @Field("grant_type") grantType: String?,
            @Field("client_id") clientId: String?,
            @Field("client_secret") clientSecret: String?
    ): Call<Token>
}
