/*
 * Resolves a media file through FrontendService, using FrontendApi's shared response handling.
 */
package com.elrino.view.api.player

import com.elrino.view.services.FrontendService
import io.javalin.http.Context
import kotlinx.coroutines.runBlocking

object MediaApi {
    fun getMediaEndpoint(ctx: Context) {
            FrontendApi.defaultResponse(ctx) {
                // runBlocking holds the request thread until the suspending lookup finishes.
                runBlocking {
                    FrontendService.getMediaEndpoint(ctx.pathParam("filenameWithExtension"))
                }
            }
    }
}
