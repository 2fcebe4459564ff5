/*
 * Hands the device's content directory to FileServer.serveDir with the "admin/content" prefix for
 * each request.
 */
package com.elrino.view.api.player

import com.elrino.view.ViewApplication
import io.javalin.http.Context

object AdminContentApi {
    fun getAdminContent(ctx: Context) {
        val contentDir = ViewApplication.device.directories.content
        FileServer.serveDir(ctx, contentDir, "admin/content")
    }
}
