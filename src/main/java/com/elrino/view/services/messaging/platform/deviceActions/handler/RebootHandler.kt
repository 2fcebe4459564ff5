/*
 * Handles a reboot action by restarting the device right away, on the calling thread.
 */
package com.elrino.view.services.messaging.platform.deviceActions.handler

import com.elrino.view.Logger
import com.elrino.view.ViewApplication
import com.elrino.view.constants.LogConstants
import com.elrino.view.services.messaging.MessagingPlatformMessageAction
import com.elrino.view.services.messaging.platform.deviceActions.IPlatformDeviceActionHandler

class RebootHandler : IPlatformDeviceActionHandler {
    override fun handle(message: MessagingPlatformMessageAction) {
        Logger.info(LogConstants.BackendMessagingPlatformHandler, "Reboot requested")
        // The message content is not used, and nothing is sent back to the platform before the
        // restart call.
        ViewApplication.device.restart()
    }
}
