package com.elrino.brightbooking.display.api

import com.elrino.brightbooking.display.common.VisitorModify
import com.elrino.brightbooking.display.common.VisitorViewDevice
import java.util.ArrayList
import java.util.UUID
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface IApiDefinitionVisitors {
    /**
     * The visitor of a "v=" QR code.
     */
    @GET("/api/visitors/qr-code/{qrCodeId}")
    @Headers("Authorization: Bearer")
    fun GetByQrCodeId(@Path("qrCodeId") qrCodeId: String?): Call<VisitorViewDevice>

    @GET("/api/visitors/find")
    @Headers("Authorization: Bearer")
    fun FindByQuery(@Query("query") query: String?): Call<ArrayList<VisitorViewDevice>>

    @GET("/api/visitors/{id}/printing")
    @Headers("Authorization: Bearer")
    fun GetByIdForPrintingAsync(@Path("id") id: UUID?): Call<VisitorViewDevice>

    /**
     * 201 with the stored visitor.
     */
    @POST("/api/visitors")
    @Headers("Authorization: Bearer")
    fun InsertAsync(@Body visitor: VisitorModify): Call<VisitorModify>

    @POST("/api/visitors/{id}/sign-in")
    @Headers("Authorization: Bearer")
    fun SignInAsync(@Path("id") id: UUID?): Call<Void>

    @POST("/api/visitors/{id}/sign-out")
    @Headers("Authorization: Bearer")
    fun SignOutAsync(@Path("id") id: UUID?): Call<Void>
}
