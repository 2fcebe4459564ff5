/*
 * Registers three log routes relative to the enclosing path: posting a message, listing available
 * logs and fetching one file.
 */
package com.elrino.view.api.player

import io.javalin.apibuilder.ApiBuilder.get
import io.javalin.apibuilder.ApiBuilder.post

class LogApi {
    init {
        post("log") { ctx ->
            LoggingApi.postLog(ctx)
        }

        get("available") { ctx ->
            AvailableApi.getAvailableLogs(ctx)
        }

        get("{level}/{filename}") { ctx ->
            LevelApi.getLogFile(ctx)
        }
    }
}
