/*
 * Delegates to FrontendApi.defaultResponse, passing the value it supplies plus the channelId,
 * zoneId and identifier path parameters to FrontendService.getSlidePrevious.
 */
package com.elrino.view.api.player

import com.elrino.view.services.FrontendService
import io.javalin.http.Context

object SlidePreviousApi {
  fun getSlidePrevious(ctx: Context) {
    FrontendApi.defaultResponse(ctx) {
      FrontendService.getSlidePrevious(
        it,
        ctx.pathParam("channelId"),
        ctx.pathParam("zoneId"),
        ctx.pathParam("identifier")
      )
    }
  }
}
