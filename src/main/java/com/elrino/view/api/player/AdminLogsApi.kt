/*
 * Redirects every request to the static admin logs page, /admin/logs.html.
 */
package com.elrino.view.api.player

import io.javalin.http.Context

object AdminLogsApi {
    fun getLogs(ctx: Context) {
        ctx.redirect("/admin/logs.html")
    }
}
