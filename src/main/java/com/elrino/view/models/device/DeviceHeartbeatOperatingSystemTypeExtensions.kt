/*
 * Maps a heartbeat operating system type to the application version type that serves it, or to
 * display text.
 */
package com.elrino.view.models.device

import com.elrino.view.models.applicationVersion.ApplicationVersionType

object DeviceHeartbeatOperatingSystemTypeExtensions {

    /**
     * Browser maps to SignagePlayerWebOS, the same as WebOS. Any value other than the four listed
     * throws java.lang.Error, which handlers that catch only Exception do not catch.
     */
    fun toApplicationVersionType(deviceHeartbeatOperatingSystemType: DeviceHeartbeatOperatingSystemType) : ApplicationVersionType {
        return when (deviceHeartbeatOperatingSystemType) {
            DeviceHeartbeatOperatingSystemType.WebOS -> ApplicationVersionType.SignagePlayerWebOS
            DeviceHeartbeatOperatingSystemType.Windows -> ApplicationVersionType.SignagePlayerWindows
            DeviceHeartbeatOperatingSystemType.Android -> ApplicationVersionType.AndroidDeviceApp
            DeviceHeartbeatOperatingSystemType.Browser -> ApplicationVersionType.SignagePlayerWebOS
            else -> throw Error("DeviceHeartbeatOperatingSystemType " + deviceHeartbeatOperatingSystemType + " cannot be converted to a ApplicationVersionType")
        }
    }

    /**
     * Unlike toApplicationVersionType, unlisted values never throw here. They give "unknown".
     */
    fun toText(deviceHeartbeatOperatingSystemType: DeviceHeartbeatOperatingSystemType) : String {
        return when (deviceHeartbeatOperatingSystemType) {
            DeviceHeartbeatOperatingSystemType.WebOS -> "WebOS"
            DeviceHeartbeatOperatingSystemType.Windows -> "Windows"
            DeviceHeartbeatOperatingSystemType.Android -> "Android"
            DeviceHeartbeatOperatingSystemType.Browser -> "Browser"
            else -> "unknown"
        }
    }

}
