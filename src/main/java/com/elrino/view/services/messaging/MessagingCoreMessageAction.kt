package com.elrino.view.services.messaging

/**
 * data is Any? and set after construction; it may stay null.
 */
class MessagingCoreMessageAction(val type: MessagingCoreMessageActionType) : MessagingCoreMessage() {
    var data: Any? = null
}
