/*
 * Registers the player-facing routes for heartbeats, channel and slide navigation, and media. It
 * also provides defaultResponse, the wrapper those handlers share: it requires an authorization
 * header, updates the client state through FrontendService and returns the action's result as
 * JSON.
 */
package com.elrino.view.api.player

import com.elrino.view.Logger
import com.elrino.view.constants.LogConstants
import com.elrino.view.helpers.ApiHelper
import com.elrino.view.services.FrontendService

import io.javalin.apibuilder.ApiBuilder
import io.javalin.http.Context

class FrontendApi {

  init {
    ApiBuilder.post("heartbeat/{channelId}", HeartbeatApi::postHeartbeat)

    ApiBuilder.get("channel/initial", ChannelInitialApi::getChannelInitial)
    ApiBuilder.get("channel/specific/{id}", ChannelSpecificApi::getChannelSpecific)
    ApiBuilder.get("channel/{id}/next", ChannelNextApi::getChannelNext)
    ApiBuilder.get("channel/{id}/previous", ChannelPreviousApi::getChannelPrevious)

    // Slide routes are scoped by both channel and zone, so the same slide identifier can be
    // addressed per zone.
    ApiBuilder.get("{channelId}/{zoneId}/slide/initial", SlideInitialApi::getSlideInitial)
    ApiBuilder.get("{channelId}/{zoneId}/slide/specific/{identifier}", SlideSpecificApi::getSlideSpecific)
    ApiBuilder.get("{channelId}/{zoneId}/slide/{identifier}/next", SlideNextApi::getSlideNext)
    ApiBuilder.get("{channelId}/{zoneId}/slide/{identifier}/previous", SlidePreviousApi::getSlidePrevious)
    ApiBuilder.get("{channelId}/{zoneId}/slide/{identifier}/unload", SlideUnloadApi::getSlideUnload)

    ApiBuilder.get("media/endpoint/{filenameWithExtension}", MediaApi::getMediaEndpoint)
  }

  companion object {
    @JvmStatic
    fun defaultResponse(ctx: Context, action: (String) -> Any?) {
      // The authorization header doubles as the correlation id. When it is absent, the request is
      // logged and rejected, and the action never runs.
      val correlationId = ctx.header("authorization")
      if (correlationId == null) {
        Logger.info(LogConstants.BackendRequest, "Authorization header invalid: $correlationId")
        ApiHelper.returnUnauthorizedResponse(ctx)
        return
      }
      // The action receives the string that updateClientState returns, and its own return value
      // becomes the JSON body.
      val result = action(FrontendService.updateClientState(correlationId))
      ApiHelper.returnOkResponseJson(ctx, result)
    }
  }
}
