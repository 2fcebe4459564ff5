/*
 * Redirects every request to the static admin tasks page, /admin/tasks.html.
 */
package com.elrino.view.api.player

import io.javalin.http.Context

object AdminTaskPageApi {
    fun getTaskPage(ctx: Context) {
        ctx.redirect("/admin/tasks.html")
    }
}
