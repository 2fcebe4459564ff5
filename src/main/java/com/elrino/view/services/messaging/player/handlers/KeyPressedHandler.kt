/*
 * Records when the user last interacted, as a timestamp shared by every instance and the static
 * handle. It stays null until the first call.
 */
package com.elrino.view.services.messaging.player.handlers

import com.elrino.view.services.messaging.MessagingPlayerMessage
import com.elrino.view.services.messaging.player.IPlayerHandler

import java.time.LocalDateTime

class KeyPressedHandler : IPlayerHandler
{
    companion object
    {
        @JvmStatic
        var lastUserInteractionAt: LocalDateTime? = null

        // Lets code outside message dispatch mark an interaction without a message object.
        fun handle()
        {
            lastUserInteractionAt = LocalDateTime.now()
        }
    }

    override fun handle(message: MessagingPlayerMessage)
    {
        lastUserInteractionAt = LocalDateTime.now()
    }
}
