/*
 * Player message describing the network connection. Every field is mutable and defaults to null,
 * so an instance can be created empty and filled in as each value becomes known.
 */
package com.elrino.view.services.messaging

import com.elrino.view.models.device.DeviceHeartbeatConnectionMethod
import com.elrino.view.models.device.DeviceHeartbeatConnectionType

class MessagingPlayerMessageConnection(
    var connectionType: DeviceHeartbeatConnectionType? = null,
    var connectionInterfaceName: String? = null,
    var connectionAddress: String? = null,
    var connectionNetmask: String? = null,
    var connectionGateway: String? = null,
    var connectionMethod: DeviceHeartbeatConnectionMethod? = null,
    var connectionDns1: String? = null,
    var connectionDns2: String? = null,
    var connectionMac: String? = null,
) : MessagingPlayerMessage()
