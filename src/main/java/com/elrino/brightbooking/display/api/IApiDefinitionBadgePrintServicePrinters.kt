package com.elrino.brightbooking.display.api

import com.elrino.brightbooking.display.common.BadgePrintServiceConfiguration
import com.elrino.brightbooking.display.common.BadgePrintServiceDetailsResult
import com.elrino.brightbooking.display.common.BadgePrintServiceVisitorExport
import com.elrino.brightbooking.display.common.PrinterResult
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The badge print service on the local network (base URL from NetworkUtils.fixIpAddress, port
 * 4010 by default). Its API key is sent by RetrofitInterceptorBadgePrinterServiceAuthentication.
 */
interface IApiDefinitionBadgePrintServicePrinters {
    @GET("/api/configuration")
    fun GetConfigurationAsync(): Call<BadgePrintServiceConfiguration>

    /**
     * Tells the service a visitor signed in; PrintBadge in the answer says whether to print.
     */
    @POST("/api/visitors/announce")
    fun AnnounceSignedInVisitor(@Body visitor: BadgePrintServiceVisitorExport): Call<BadgePrintServiceDetailsResult>

    @GET("/api/printers")
    fun GetAllAsync(): Call<PrinterResult>

    /**
     * PrinterFound tells whether the named printer is among the Printers.
     */
    @GET("/api/printers")
    fun GetAllAsync(@Query("printerName") printerName: String?): Call<PrinterResult>

    /**
     * The body is the badge PDF (application/octet-stream).
     */
    @POST("/api/printers/print")
    fun PrintAsync(
            @Query("printerName") printerName: String?,
            @Query("count") count: Int?,
            @Body pdf: RequestBody
    ): Call<Void>
}
