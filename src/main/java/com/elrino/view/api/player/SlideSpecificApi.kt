/*
 * Delegates to FrontendApi.defaultResponse, passing the value it supplies plus the channelId,
 * zoneId and identifier path parameters to FrontendService.getSlideSpecific.
 */
package com.elrino.view.api.player

import com.elrino.view.services.FrontendService
import io.javalin.http.Context

object SlideSpecificApi {
  fun getSlideSpecific(ctx: Context) {
    FrontendApi.defaultResponse(ctx) {
      FrontendService.getSlideSpecific(
        it,
        ctx.pathParam("channelId"),
        ctx.pathParam("zoneId"),
        ctx.pathParam("identifier")
      )
    }
  }
}
