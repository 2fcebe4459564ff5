/*
 * Core message answering a client, carrying an optional new identifier.
 */
package com.elrino.view.services.messaging

class MessagingCoreMessageClientResponse(val newId: String?) : MessagingCoreMessage()
