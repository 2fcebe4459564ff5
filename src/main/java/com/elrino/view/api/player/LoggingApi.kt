/*
 * Takes log entries posted as form fields and writes them through Logger.
 */
package com.elrino.view.api.player

import com.elrino.view.Logger
import com.elrino.view.constants.LogConstants
import com.elrino.view.helpers.ApiHelper
import io.javalin.http.Context

object LoggingApi {
    /**
     * All LogConstants values; they are matched against the posted tag by their value string.
     */
    val logConstantsMap = Class.forName(LogConstants::class.java.name).enumConstants as Array<out LogConstants>

    fun postLog(ctx: Context) {
        try {
            val map = ctx.formParamMap()
            // An unknown tag falls back to BackendGeneral, but a missing tag, message or level
            // field throws and is swallowed below.
            val tag = logConstantsMap.find {
                it.value == map["tag"]!![0]
            }
            Logger.log(tag ?: LogConstants.BackendGeneral, map["message"]!![0], map["level"]!![0])
        } catch (ignored: Throwable) {
            // Malformed log requests are ignored; the response is always OK.
        }
        ApiHelper.returnOkResponseJson(ctx, "")
    }
}
