/*
 * Passes the "id" path parameter to FrontendService.getChannelSpecific and lets
 * FrontendApi.defaultResponse turn the result into the response.
 */
package com.elrino.view.api.player

import com.elrino.view.services.FrontendService
import io.javalin.http.Context

object ChannelSpecificApi {
    fun getChannelSpecific(ctx: Context) {
        FrontendApi.defaultResponse(ctx) {
            FrontendService.getChannelSpecific(
                ctx.pathParam("id")
            )
        }
    }
}
