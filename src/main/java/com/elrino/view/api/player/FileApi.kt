package com.elrino.view.api.player

import com.elrino.view.ViewApplication
import io.javalin.apibuilder.ApiBuilder
import java.io.File

class FileApi {
    companion object {
        /**
         * Resolved once when the companion loads, and DeleteApi checks paths against it.
         */
        @JvmStatic
        val rootDir = File(ViewApplication.device.directories.root)
    }

    init {
        ApiBuilder.get("delete/*") { DeleteApi.delete(it) }
    }
}
