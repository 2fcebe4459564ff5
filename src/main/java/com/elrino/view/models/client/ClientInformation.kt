/*
 * One client's id with its general info, resolution message and last-seen time, each of which may
 * be null.
 */
package com.elrino.view.models.client

import com.elrino.view.services.messaging.MessagingPlayerMessageGeneral
import com.elrino.view.services.messaging.MessagingPlayerMessageResolution
import java.time.LocalDateTime

class ClientInformation (
    var id: String,
    var info: MessagingPlayerMessageGeneral?,
    var lastSeen: LocalDateTime?,
    var resolution: MessagingPlayerMessageResolution?
    )
