/*
 * Returns one log file by name as JSON after rejecting any name that is not a single plain path
 * component; the level path segment is never read.
 */
package com.elrino.view.api.player

import com.elrino.view.Logger
import com.elrino.view.helpers.ApiHelper
import io.javalin.http.BadRequestResponse
import io.javalin.http.Context
import java.io.File

object LevelApi {
    fun getLogFile(ctx: Context) {
        val filename = ctx.pathParam("filename")
        if (!isPlainFileName(filename)) {
            throw BadRequestResponse()
        }
        val file = Logger.getFile(filename)
        ApiHelper.returnOkResponseJson(ctx, file)
    }

    /**
     * For example, "app.log" passes, while "", "..", "a/b" and "a\b" fail; the File(name).name
     * check also rejects other forms that the separator checks miss.
     */
    private fun isPlainFileName(filename: String): Boolean {
        return filename.isNotEmpty() &&
                filename != "." &&
                filename != ".." &&
                !filename.contains('/') &&
                !filename.contains('\\') &&
                File(filename).name == filename
    }
}
