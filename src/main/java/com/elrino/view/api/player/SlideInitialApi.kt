/*
 * Delegates to FrontendApi.defaultResponse, passing the value it supplies plus the channelId and
 * zoneId path parameters to FrontendService.getSlideInitial.
 */
package com.elrino.view.api.player

import com.elrino.view.services.FrontendService
import io.javalin.http.Context

object SlideInitialApi {
  fun getSlideInitial(ctx: Context) {
    FrontendApi.defaultResponse(ctx) {
      FrontendService.getSlideInitial(
        it,
        ctx.pathParam("channelId"),
        ctx.pathParam("zoneId")
      )
    }
  }
}
