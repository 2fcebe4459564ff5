/*
 * Passes the "id" path parameter to FrontendService.getChannelNext and lets
 * FrontendApi.defaultResponse turn the result into the response.
 */
package com.elrino.view.api.player

import com.elrino.view.services.FrontendService
import io.javalin.http.Context

object ChannelNextApi {
    fun getChannelNext(ctx: Context) {
        FrontendApi.defaultResponse(ctx) {
            FrontendService.getChannelNext(
                ctx.pathParam("id")
            )
        }
    }
}
