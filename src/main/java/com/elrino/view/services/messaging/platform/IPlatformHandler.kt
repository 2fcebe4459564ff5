/*
 * Contract for handlers that receive a whole platform message.
 */
package com.elrino.view.services.messaging.platform

import com.elrino.view.services.messaging.MessagingCoreMessageMessagePlatform

interface IPlatformHandler {
    fun handle(data: MessagingCoreMessageMessagePlatform)
}
