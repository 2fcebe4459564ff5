/*
 * Returns the log files listed by Logger.getFiles() as an OK JSON response.
 */
package com.elrino.view.api.player

import com.elrino.view.Logger
import com.elrino.view.helpers.ApiHelper
import io.javalin.http.Context

object AvailableApi {
    fun getAvailableLogs(ctx: Context) {
        val files = Logger.getFiles()
        ApiHelper.returnOkResponseJson(ctx, files)
    }
}
