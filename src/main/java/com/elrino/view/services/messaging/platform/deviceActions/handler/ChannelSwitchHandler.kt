/*
 * Handles a channel-switch action by resolving its payload to a channel through ActionService. The
 * lookup's outcome is written to the log: the channel name if one was found, the raw payload if
 * not. The payload must be a non-null String, otherwise the cast fails before any lookup.
 */
package com.elrino.view.services.messaging.platform.deviceActions.handler

import com.elrino.view.Logger
import com.elrino.view.constants.LogConstants
import com.elrino.view.services.ActionService
import com.elrino.view.services.messaging.MessagingPlatformMessageAction
import com.elrino.view.services.messaging.platform.deviceActions.IPlatformDeviceActionHandler

class ChannelSwitchHandler : IPlatformDeviceActionHandler {
    override fun handle(message: MessagingPlatformMessageAction) {
        Logger.info(LogConstants.BackendMessagingPlatformHandler, "Channel switch requested")
        // A null result from the lookup is the "not found" case below.
        val channel = ActionService.channelSpecificIdOrName(message.data as String, false)

        if (channel != null)
            Logger.info(
                LogConstants.BackendMessagingPlatformHandler,
                "Sent action to switch to channel '${channel.name}'"
            )
        else
            Logger.info(LogConstants.BackendMessagingPlatformHandler, "Channel with id '${message.data}' not found")
    }
}
