/*
 * Converts heartbeat connection methods to display text, and maps the shared
 * ConnectionInformationMethod values onto them.
 */
package com.elrino.view.models.device

import com.elrino.brightbooking.display.common.ConnectionInformationMethod

object DeviceHeartbeatConnectionMethodExtensions {
    /**
     * Dhcp gives "DHCP", Manual gives "Manual", and any other value gives "unknown".
     */
    fun toText(deviceHeartbeatConnectionMethod: DeviceHeartbeatConnectionMethod): String {
        return when (deviceHeartbeatConnectionMethod) {
            DeviceHeartbeatConnectionMethod.Dhcp -> "DHCP"
            DeviceHeartbeatConnectionMethod.Manual -> "Manual"
            else -> "unknown"
        }
    }

    /**
     * Null input returns null. The when has no else, so a new ConnectionInformationMethod constant
     * stops this compiling until it is mapped.
     */
    fun fromConnectionInformationMethod(method: ConnectionInformationMethod?) : DeviceHeartbeatConnectionMethod? {
        return when (method) {
            null -> null
            ConnectionInformationMethod.Dhcp -> DeviceHeartbeatConnectionMethod.Dhcp
            ConnectionInformationMethod.Manual -> DeviceHeartbeatConnectionMethod.Manual
        }
    }
}
