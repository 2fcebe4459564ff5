/*
 * Hands the device's root directory to FileServer.serveDir with the "admin/files" prefix for each
 * request.
 */
package com.elrino.view.api.player

import com.elrino.view.ViewApplication
import io.javalin.http.Context

object AdminFilesApi {
    fun getAdminFiles(ctx: Context) {
        val rootDir = ViewApplication.device.directories.root
        FileServer.serveDir(ctx, rootDir, "admin/files")
    }
}
