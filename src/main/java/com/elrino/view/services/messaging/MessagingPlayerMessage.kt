package com.elrino.view.services.messaging

/**
 * mode, type and data start null and are set by the sender; SystemApi clears id, mode and type
 * before returning a result as text.
 */
open class MessagingPlayerMessage : MessagingCoreMessage() {
    var mode: MessagingPlayerMessageMode? = null
    var type: MessagingPlayerMessageType? = null
    var data: Any? = null
}
