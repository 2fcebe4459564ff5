package com.elrino.brightbooking.display.api

import com.elrino.brightbooking.display.common.VisitorViewDevice
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path

interface IApiDefinitionVisitorPreRegistrations {
    /**
     * The pre-registration of a "p=" QR code, in the shape of a visitor.
     */
    @GET("/api/visitor-pre-registrations/qr-code/{qrCodeId}")
    @Headers("Authorization: Bearer")
    fun GetByQrCodeId(@Path("qrCodeId") qrCodeId: String?): Call<VisitorViewDevice>
}
