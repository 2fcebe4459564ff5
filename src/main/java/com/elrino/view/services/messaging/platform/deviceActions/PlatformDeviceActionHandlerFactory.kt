/*
 * Parses an Action platform message into a device action and passes it to every handler registered
 * for that action's type. Unlike the outer factory, each type maps to a list, so several handlers
 * can react to the same action. All nine built-in handlers are registered in the constructor
 * before any message arrives. Messages arrive from PlatformHandlerFactory through the
 * IPlatformHandler contract.
 */
package com.elrino.view.services.messaging.platform.deviceActions

import com.elrino.view.Logger
import com.elrino.view.constants.LogConstants
import com.elrino.view.services.messaging.MessagingCoreMessageMessagePlatform
import com.elrino.view.services.messaging.MessagingPlatformMessageAction
import com.elrino.view.services.messaging.MessagingPlatformMessageDeviceActionType
import com.elrino.view.services.messaging.platform.IPlatformHandler
import com.elrino.view.services.messaging.platform.deviceActions.handler.ChannelSwitchHandler
import com.elrino.view.services.messaging.platform.deviceActions.handler.DeactivateHandler
import com.elrino.view.services.messaging.platform.deviceActions.handler.EraseContentHandler
import com.elrino.view.services.messaging.platform.deviceActions.handler.FirmwareUpdateHandler
import com.elrino.view.services.messaging.platform.deviceActions.handler.HeartbeatHandler
import com.elrino.view.services.messaging.platform.deviceActions.handler.LogAvailabilityHandler
import com.elrino.view.services.messaging.platform.deviceActions.handler.LogFileHandler
import com.elrino.view.services.messaging.platform.deviceActions.handler.RebootHandler
import com.elrino.view.services.messaging.platform.deviceActions.handler.ScreenshotHandler
import com.google.gson.reflect.TypeToken
import unnamed.getMainJsonBuilder
import unnamed.toJson

class PlatformDeviceActionHandlerFactory : IPlatformHandler {
    /**
     * Maps an action type to its handlers, kept in the order they were registered.
     */
    private val handlers: HashMap<MessagingPlatformMessageDeviceActionType, ArrayList<IPlatformDeviceActionHandler>> =
        HashMap()

    /**
     * Each built-in type gets exactly one handler here, but register can add more to any type
     * later.
     */
    init {
        register(MessagingPlatformMessageDeviceActionType.Heartbeat, HeartbeatHandler())
        register(MessagingPlatformMessageDeviceActionType.Screenshot, ScreenshotHandler())
        register(MessagingPlatformMessageDeviceActionType.LogAvailability, LogAvailabilityHandler())
        register(MessagingPlatformMessageDeviceActionType.LogFile, LogFileHandler())
        register(MessagingPlatformMessageDeviceActionType.FirmwareUpdate, FirmwareUpdateHandler())
        register(MessagingPlatformMessageDeviceActionType.Reboot, RebootHandler())
        register(MessagingPlatformMessageDeviceActionType.Deactivate, DeactivateHandler())
        register(MessagingPlatformMessageDeviceActionType.ChannelSwitch, ChannelSwitchHandler())
        register(MessagingPlatformMessageDeviceActionType.EraseContent, EraseContentHandler())
    }

    /**
     * Appends rather than replaces, so registering the same handler twice makes it run twice for
     * one action. The first call for a type creates the list, and later calls add to it.
     */
    fun register(type: MessagingPlatformMessageDeviceActionType, handler: IPlatformDeviceActionHandler) {
        if (type in handlers.keys) {
            handlers[type]!!.add(handler)
        } else {
            handlers[type] = ArrayList()
            handlers[type]!!.add(handler)
        }
    }

    /**
     * The payload is converted back to JSON and parsed as the concrete action type. The generic
     * message object therefore does not need to be typed ahead of time.
     */
    override fun handle(data: MessagingCoreMessageMessagePlatform) {
        // Re-serialize the generic message payload and parse it as a device action
        val action = getMainJsonBuilder().fromJson<MessagingPlatformMessageAction>(
            data.message.toJson(),
            object : TypeToken<MessagingPlatformMessageAction>() {}.type
        )
        // A null here means no handler was registered for the type, which includes a null type.
        val handler = handlers[action.type]
        if (handler != null) {
            Logger.info(LogConstants.BackendMessagingPlatformHandler, "Received ${action.type}")
            // Handlers run one after another in registration order, on the caller's thread. If one
            // throws, the exception leaves forEach and the remaining handlers for that action are
            // skipped.
            handler.forEach {
                it.handle(action)
            }
        } else
            Logger.info(
                LogConstants.BackendMessagingPlatformHandler,
                "Received ${action.type}, but it has no handler"
            )
    }
}
