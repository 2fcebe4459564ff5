/*
 * Passes the "id" path parameter to FrontendService.getChannelPrevious and lets
 * FrontendApi.defaultResponse turn the result into the response.
 */
package com.elrino.view.api.player

import com.elrino.view.services.FrontendService
import io.javalin.http.Context

object ChannelPreviousApi {
    fun getChannelPrevious(ctx: Context) {
        FrontendApi.defaultResponse(ctx) {
            FrontendService.getChannelPrevious(
                ctx.pathParam("id")
            )
        }
    }
}
