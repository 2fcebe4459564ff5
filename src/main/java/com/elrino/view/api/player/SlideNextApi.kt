/*
 * Delegates to FrontendApi.defaultResponse, passing the value it supplies plus the channelId,
 * zoneId and identifier path parameters to FrontendService.getSlideNext.
 */
package com.elrino.view.api.player

import com.elrino.view.services.FrontendService
import io.javalin.http.Context

object SlideNextApi {
  fun getSlideNext(ctx: Context) {
    FrontendApi.defaultResponse(ctx) {
      FrontendService.getSlideNext(
        it,
        ctx.pathParam("channelId"),
        ctx.pathParam("zoneId"),
        ctx.pathParam("identifier")
      )
    }
  }
}
