/*
 * Delegates to FrontendApi.defaultResponse, passing the value it supplies plus the channelId,
 * zoneId and identifier path parameters to FrontendService.slideUnload.
 */
package com.elrino.view.api.player

import com.elrino.view.services.FrontendService
import io.javalin.http.Context

object SlideUnloadApi {
  fun getSlideUnload(ctx: Context) {
    FrontendApi.defaultResponse(ctx) {
      FrontendService.slideUnload(
        it,
        ctx.pathParam("channelId"),
        ctx.pathParam("zoneId"),
        ctx.pathParam("identifier")
      )
    }
  }
}
