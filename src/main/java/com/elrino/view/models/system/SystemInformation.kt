/*
 * Mutable snapshot of device details split into three groups: general, connection and storage.
 * Each group is created once, and all of its fields stay null until a caller assigns them. The
 * groups are inner classes, so each one keeps a reference to its enclosing SystemInformation and
 * cannot be built without one. Enum fields sit beside String "Text" twins, and uptime sits beside
 * uptimeText; each pair is set separately, and nothing here keeps the pairs in step.
 */
package com.elrino.view.models.system

import com.elrino.view.models.device.DeviceHeartbeatConnectionMethod
import com.elrino.view.models.device.DeviceHeartbeatConnectionType
import com.elrino.view.models.device.DeviceHeartbeatOperatingSystemType

class SystemInformation {

    /**
     * The group properties are val, so a group is never replaced; callers only change its fields.
     */
    val general = General()
    val connection = Connection()
    val storage = Storage()

    inner class General {

        var deviceFirmwareInfo: String? = null
        var deviceManufacturer: String? = null
        var deviceModel: String? = null
        var deviceSerialNumber: String? = null
        var applicationVersionIdentifier: String? = null
        var operatingSystemType: DeviceHeartbeatOperatingSystemType? = null
        var operatingSystemTypeText: String? = null
        var operatingSystemVersion: String? = null
        var localTime: String? = null
        var localTimeZone: String? = null
        var localTimeOffset: String? = null

        var localTimeText: String? = null
        var uptime: Long? = null
        var uptimeText: String? = null

    }

    inner class Connection {

        var mac: String? = null
        var type: DeviceHeartbeatConnectionType? = null
        var typeText: String? = null
        var method: DeviceHeartbeatConnectionMethod? = null
        var methodText: String? = null

        var interfaceName: String? = null
        var address: String? = null
        var netmask: String? = null
        var gateway: String? = null
        var dns1: String? = null
        var dns2: String? = null
    }

    inner class Storage {

        var slides: String? = null
        var mediaLibraryItems: String? = null
        var disk1: String? = null
        var disk2: String? = null

    }

}
