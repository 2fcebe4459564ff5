package com.elrino.view.services.messaging

/**
 * Base of every message sent over the player socket. id is a var, so a request id can be set
 * after construction and replies are matched to their request by it.
 */
open class MessagingCoreMessage(var id: String? = null)
