/*
 * Saves the device's own IP from the path, triggers restartBoth, then replies with the stored
 * value.
 */
package com.elrino.view.api.player

import com.elrino.view.ConfigurationManager
import com.elrino.view.DeviceHelpers
import com.elrino.view.helpers.ApiHelper

import io.javalin.http.Context

object UpdateOwnIpApi {
    fun updateOwnIp(context: Context) {
        val ip = context.pathParam("ownIp")
        ConfigurationManager.updateOwnIp(ip)
        // The restart is requested after the IP is saved, so the restart runs with the new value
        // already stored.
        DeviceHelpers.restartBoth()
        ApiHelper.newFixedLengthResponse(context, "Own ip set to $ip")
    }
}
