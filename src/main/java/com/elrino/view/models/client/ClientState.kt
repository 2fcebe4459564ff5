/*
 * Pairs a client id with its optional information and a required heartbeat time.
 */
package com.elrino.view.models.client

import java.time.LocalDateTime

class ClientState (
    var clientId: String,
    var information: ClientInformation?,
    var heartbeat: LocalDateTime
)
