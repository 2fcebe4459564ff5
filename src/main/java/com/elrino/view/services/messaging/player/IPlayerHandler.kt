/*
 * Contract for one reaction to a player message, dispatched by its type.
 */
package com.elrino.view.services.messaging.player

import com.elrino.view.services.messaging.MessagingPlayerMessage

interface IPlayerHandler
{
    fun handle(message: MessagingPlayerMessage)
}
