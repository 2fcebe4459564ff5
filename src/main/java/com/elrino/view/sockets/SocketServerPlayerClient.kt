/*
 * Holds one player connection's state: its id, last heartbeat and socket, plus info and resolution
 * that stay null until set.
 */
package com.elrino.view.sockets

import com.elrino.view.services.messaging.MessagingPlayerMessageGeneral
import com.elrino.view.services.messaging.MessagingPlayerMessageResolution

import java.time.LocalDateTime

class SocketServerPlayerClient (
    var id: String,
    var heartbeat: LocalDateTime,
    val connection: WebSocket?,
    var connectedAt: LocalDateTime? = null,
    var info: MessagingPlayerMessageGeneral? = null,
    var resolution: MessagingPlayerMessageResolution? = null
)
