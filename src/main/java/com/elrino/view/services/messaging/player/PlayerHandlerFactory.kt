/*
 * Routes each incoming player message to every handler registered for its type. Handlers run in
 * the order they were registered. A type with no handlers is only logged.
 */
package com.elrino.view.services.messaging.player

import com.elrino.view.Logger
import com.elrino.view.constants.LogConstants
import com.elrino.view.services.messaging.MessagingPlayerMessage
import com.elrino.view.services.messaging.MessagingPlayerMessageType

class PlayerHandlerFactory
{
    // Each list is created on first registration, so a missing key means no handler was ever added
    // for that type.
    private val handlers = HashMap<MessagingPlayerMessageType, ArrayList<IPlayerHandler>>()

    // Appends rather than replaces, so registering the same handler twice makes it run twice per
    // message.
    fun registerFromCore(type: MessagingPlayerMessageType, handler: IPlayerHandler)
    {
        if (!handlers.containsKey(type))
        {
            handlers[type] = ArrayList()
        }

        handlers[type]!!.add(handler)
    }

    // Behaves like registerFromCore and fills the same map.
    fun registerFromDevice(type: MessagingPlayerMessageType, handler: IPlayerHandler)
    {
        if (!handlers.containsKey(type))
        {
            handlers[type] = ArrayList()
        }

        handlers[type]!!.add(handler)
    }

    fun handle(message: MessagingPlayerMessage)
    {
        val list = handlers[message.type]

        if (list != null)
        {
            for (handler in list)
            {
                handler.handle(message)
            }
        }
        else
        {
            Logger.info(LogConstants.BackendMessagingPlayerHandler, "Received ${message.type}, but it has no handler")
        }
    }
}
