/*
 * Answers a log-availability action by collecting the logger's files and sending them to the
 * platform API under the action's id.
 */
package com.elrino.view.services.messaging.platform.deviceActions.handler

import com.elrino.view.Logger
import com.elrino.view.constants.LogConstants
import com.elrino.view.platform.DevicePlatformApi
import com.elrino.view.services.messaging.MessagingPlatformMessageAction
import com.elrino.view.services.messaging.platform.deviceActions.IPlatformDeviceActionHandler

class LogAvailabilityHandler : IPlatformDeviceActionHandler {
    override fun handle(message: MessagingPlatformMessageAction) {
        // A fresh API client is created for each request.
        val api = DevicePlatformApi()
        Logger.info(LogConstants.BackendMessagingPlatformHandler, "Log availability requested")
        val files = Logger.getFiles()
        Logger.info(LogConstants.BackendMessagingPlatformHandler, "Found ${files.size} log files")
        // A null action id throws here, after both log lines have already been written.
        api.logAvailability(message.id!!, files)
    }
}
