/*
 * Contract for handlers that act on one parsed device action.
 */
package com.elrino.view.services.messaging.platform.deviceActions

import com.elrino.view.services.messaging.MessagingPlatformMessageAction

interface IPlatformDeviceActionHandler {
    fun handle(message: MessagingPlatformMessageAction)
}
