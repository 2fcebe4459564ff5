/*
 * Wraps the player configuration, schedule and heartbeat calls as synchronous Retrofit requests.
 * The Retrofit instance comes from BaseInterceptorPlatformApi, so it is built with the
 * authentication interceptor against the configured endpoint base.
 */
package com.elrino.view.platform

import com.elrino.view.models.player.Player
import com.elrino.view.models.player.PlayerHeartbeat
import com.elrino.view.models.player.PlayerHeartbeatResult
import com.elrino.view.models.schedule.PlayerSchedule
import com.elrino.view.models.schedule.PlayerScheduleStructureRequest
import com.elrino.view.platform.base.BaseInterceptorPlatformApi
import com.elrino.view.platform.retrofit.definition.IApiDefinitionPlatformApi
import com.elrino.view.services.AuthorisationService
import java.io.IOException
import retrofit2.Response

class PlayerPlatformApi : BaseInterceptorPlatformApi(AuthorisationService().getEndPointBase()) {
  /**
   * Created after the base constructor has built baseServiceRetrofit, so it is safe to use here.
   */
  private val platformApi: IApiDefinitionPlatformApi =
    baseServiceRetrofit.create(IApiDefinitionPlatformApi::class.java)

  /**
   * execute() runs on the calling thread and returns the raw Response, so a non-2xx status does
   * not throw and callers must check it and the body themselves.
   */
  fun configuration(): Response<Player> = platformApi.getConfiguration().execute()

  @Throws(IOException::class)
  fun schedule(structureRequest: PlayerScheduleStructureRequest): Response<PlayerSchedule> =
    platformApi.getSchedule(structureRequest).execute()

  fun heartbeat(heartbeat: PlayerHeartbeat): Response<PlayerHeartbeatResult> =
    platformApi.getHeartbeat(heartbeat).execute()
}
