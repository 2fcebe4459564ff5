/*
 * Mutable record of a connection's type, method, addresses, DNS servers and MAC, in which every
 * field may be null. It uses the DeviceHeartbeat enums and matches ConnectionInformation field for
 * field, with a connection prefix on each name.
 */
package com.elrino.brightbooking.display.common

import com.elrino.view.models.device.DeviceHeartbeatConnectionMethod
import com.elrino.view.models.device.DeviceHeartbeatConnectionType

class ViewConnectionResult (
    var connectionType: DeviceHeartbeatConnectionType? = null,
    var connectionInterfaceName: String? = null,
    var connectionAddress: String? = null,
    var connectionNetmask: String? = null,
    var connectionGateway: String? = null,
    var connectionMethod: DeviceHeartbeatConnectionMethod? = null,
    var connectionDns1: String? = null,
    var connectionDns2: String? = null,
    var connectionMac: String? = null
)
