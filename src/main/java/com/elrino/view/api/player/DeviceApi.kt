/*
 * Registers the GET routes for state, configuration, token and system information when
 * constructed, and holds the shared timestamp ConfigurationApi uses to throttle heartbeat
 * triggers.
 */
package com.elrino.view.api.player

import io.javalin.apibuilder.ApiBuilder
import java.time.LocalDateTime

class DeviceApi {
    companion object {
        @JvmStatic
        var lastHeartbeatEnqueue: LocalDateTime? = null
    }

    init {
        ApiBuilder.get("state") { StateApi.getState(it) }
        ApiBuilder.get("configuration") { ConfigurationApi.getConfiguration(it) }
        ApiBuilder.get("token") { TokenApi.getToken(it) }
        ApiBuilder.get("system-information") { SystemInformationApi.getSystemInformation(it) }
    }
}
