/*
 * Handles a reboot request by calling DeviceHelpers.restartBoth and replying with the text
 * "Rebooting".
 */
package com.elrino.view.api.player

import com.elrino.view.DeviceHelpers
import com.elrino.view.helpers.ApiHelper
import io.javalin.http.Context

object RebootApi {
  fun reboot(context: Context) {
    DeviceHelpers.restartBoth()
    ApiHelper.newFixedLengthResponse(context, "Rebooting")
  }
}
