/*
 * Converts heartbeat connection types to display text, and maps the shared
 * ConnectionInformationType values onto them one to one.
 */
package com.elrino.view.models.device

import com.elrino.brightbooking.display.common.ConnectionInformationType

object DeviceHeartbeatConnectionTypeExtensions {
    /**
     * Unknown, like any value besides Wired and Wireless, falls to the else branch and gives
     * "unknown".
     */
    fun toText(deviceHeartbeatConnectionType: DeviceHeartbeatConnectionType): String {
        return when (deviceHeartbeatConnectionType) {
            DeviceHeartbeatConnectionType.Wireless -> "Wireless"
            DeviceHeartbeatConnectionType.Wired -> "Wired"
            else -> "unknown"
        }
    }

    /**
     * The input is non-null and every case is listed, so a new ConnectionInformationType constant
     * breaks compilation until it is mapped here.
     */
    fun fromConnectionInformationType(type: ConnectionInformationType) : DeviceHeartbeatConnectionType {
        return when (type) {
            ConnectionInformationType.Unknown -> DeviceHeartbeatConnectionType.Unknown
            ConnectionInformationType.Wired -> DeviceHeartbeatConnectionType.Wired
            ConnectionInformationType.Wireless -> DeviceHeartbeatConnectionType.Wireless
        }
    }
}
