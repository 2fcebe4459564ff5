/*
 * Handles heartbeat POSTs by running FrontendService.heartbeat inside FrontendApi.defaultResponse
 * with the channelId path parameter.
 */
package com.elrino.view.api.player

import com.elrino.view.services.FrontendService

import io.javalin.http.Context

object HeartbeatApi {

  fun postHeartbeat(ctx: Context) {
    FrontendApi.defaultResponse(ctx) {
      val channelId = ctx.pathParam("channelId")
      FrontendService.heartbeat(it, channelId)
    }
  }

}
