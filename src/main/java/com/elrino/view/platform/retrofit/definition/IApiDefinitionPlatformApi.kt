/*
 * Declares the player calls, all relative to the base URL: fetching configuration, sending
 * heartbeats, requesting a schedule, and posting replies to a device event identified by
 * requestId. Those replies carry the available log file names, log lines or a screenshot result.
 */
package com.elrino.view.platform.retrofit.definition

import com.elrino.view.models.player.Player
import com.elrino.view.models.player.PlayerHeartbeat
import com.elrino.view.models.player.PlayerHeartbeatResult
import com.elrino.view.models.schedule.PlayerSchedule
import com.elrino.view.models.schedule.PlayerScheduleStructureRequest
import com.elrino.view.models.system.Log
import com.elrino.view.services.messaging.MessagingPlayerMessageScreenshot
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface IApiDefinitionPlatformApi {

    @GET("api/v1.0/Player/Configuration")
    fun getConfiguration(): Call<Player>

    /**
     * These upload calls return Void, so callers learn only success or failure from the status.
     */
    @POST("api/v1.0/Device/Event/Log/Available/{requestId}")
    fun logAvailability(@Path("requestId") requestId: String, @Body logFiles: List<String>): Call<Void>

    @POST("api/v1.0/Device/Event/Log/File/{requestId}")
    fun logFile(@Path("requestId") requestId: String, @Body lines: List<Log>): Call<Void>

    @POST("api/v1.0/Device/Event/Result/Screenshot/{requestId}")
    fun screenShot(@Path("requestId") requestId: String, @Body result: MessagingPlayerMessageScreenshot): Call<Void>

    /**
     * Sent as PUT with the heartbeat as the body, and the server's result is decoded back.
     */
    @PUT("api/v1.0/Player/Heartbeat")
    fun getHeartbeat(@Body heartBeat: PlayerHeartbeat): Call<PlayerHeartbeatResult>

    /**
     * Despite its name, this posts the structure request as the body and decodes the returned
     * schedule.
     */
    @POST("api/v1.0/Player/Schedule")
    fun getSchedule(@Body structureRequest: PlayerScheduleStructureRequest): Call<PlayerSchedule>
}
