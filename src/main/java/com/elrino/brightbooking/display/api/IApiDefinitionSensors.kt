package com.elrino.brightbooking.display.api

import com.elrino.brightbooking.display.common.SensorIngestModify
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface IApiDefinitionSensors {
    /**
     * 201 when the measurements were stored.
     */
    @POST("/api/sensors/ingest-rf-data")
    @Headers("Authorization: Bearer")
    fun IngestRfDataAsync(@Body sensors: SensorIngestModify): Call<Void>
}
