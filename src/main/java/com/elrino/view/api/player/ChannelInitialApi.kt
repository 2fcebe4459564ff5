/*
 * Answers with FrontendService's initial channel, wrapped by FrontendApi.defaultResponse into the
 * response.
 */
package com.elrino.view.api.player

import com.elrino.view.services.FrontendService
import io.javalin.http.Context

object ChannelInitialApi {
    fun getChannelInitial(ctx: Context) {
        FrontendApi.defaultResponse(ctx) { FrontendService.getChannelInitial() }
    }
}
