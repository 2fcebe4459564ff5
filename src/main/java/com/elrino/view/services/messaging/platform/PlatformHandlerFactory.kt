/*
 * Routes each incoming platform message to one handler, chosen by the message's key. The handler
 * table is a plain map filled in the constructor, so only the Action key has a handler unless more
 * are registered later. A key with no handler is logged at info level and then dropped.
 */
package com.elrino.view.services.messaging.platform

import com.elrino.view.Logger
import com.elrino.view.constants.LogConstants
import com.elrino.view.services.messaging.MessagingCoreMessageMessagePlatform
import com.elrino.view.services.messaging.MessagingPlatformMessageKey
import com.elrino.view.services.messaging.platform.deviceActions.PlatformDeviceActionHandlerFactory

class PlatformHandlerFactory {
    /**
     * At most one handler per key, and registering a key again replaces the previous entry.
     */
    private val handlers: HashMap<MessagingPlatformMessageKey, IPlatformHandler> = HashMap()

    init {
        // Action messages go to the device-action factory, which does a second round of dispatch
        // on the action type.
        register(MessagingPlatformMessageKey.Action, PlatformDeviceActionHandlerFactory())
    }

    fun register(type: MessagingPlatformMessageKey, handler: IPlatformHandler) {
        handlers[type] = handler
    }

    fun handle(message: MessagingCoreMessageMessagePlatform) {
        // A null lookup covers both unregistered keys and a null key.
        val handler = handlers[message.key]
        if (handler != null) {
            handler.handle(message)
        } else {
            Logger.info(LogConstants.BackendMessagingPlatformHandler, "Received ${message.key}, but it has no handler")
        }
    }
}
