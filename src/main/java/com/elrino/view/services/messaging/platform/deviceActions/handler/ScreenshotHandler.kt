/*
 * Answers a screenshot action by grabbing the device's current screen and sending the image to the
 * platform API under the action's id.
 */
package com.elrino.view.services.messaging.platform.deviceActions.handler

import com.elrino.view.Logger
import com.elrino.view.ViewApplication
import com.elrino.view.constants.LogConstants
import com.elrino.view.platform.DevicePlatformApi
import com.elrino.view.services.messaging.MessagingPlatformMessageAction
import com.elrino.view.services.messaging.platform.deviceActions.IPlatformDeviceActionHandler

class ScreenshotHandler : IPlatformDeviceActionHandler {
    override fun handle(message: MessagingPlatformMessageAction) {
        val api = DevicePlatformApi()
        Logger.info(LogConstants.BackendMessagingPlatformHandler, "Screenshot requested")
        // The image is read from the device at the moment the action is handled.
        val image = ViewApplication.device.screenshot
        Logger.info(LogConstants.BackendMessagingPlatformHandler, "Send grabbed screenshot")
        // A null action id throws here, after the screenshot has already been taken.
        api.screenshot(message.id!!, image)
    }
}
