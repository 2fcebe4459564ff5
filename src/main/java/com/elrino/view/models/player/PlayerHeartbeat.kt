/*
 * A mutable holder for the status a player reports, covering application, configuration and
 * content versions, network settings, device details, disk and library storage, clock and screen
 * resolution; it is built empty and filled property by property.
 */
package com.elrino.view.models.player

import com.elrino.view.models.device.DeviceHeartbeatConnectionMethod
import com.elrino.view.models.device.DeviceHeartbeatConnectionType
import com.elrino.view.models.device.DeviceHeartbeatOperatingSystemType

class PlayerHeartbeat {
    var applicationVersionWishState: PlayerHeartbeatApplicationVersionWishState? = null
    var applicationVersionIdentifier: String? = null
    /**
     * Timestamps, version ids and network addresses are kept as plain strings; this class neither
     * parses nor checks their format.
     */
    var applicationVersionWishModifiedAt: String? = null
    var configurationVersionId: String? = null
    var configurationVersionModifiedAt: String? = null
    var contentVersionId: String? = null
    var contentVersionModifiedAt: String? = null
    var contentVersionScheduleStart: String? = null
    var contentVersionScheduleEnd: String? = null
    var connectionAddress: String? = null
    var connectionNetmask: String? = null
    var connectionGateway: String? = null
    var connectionInterfaceName: String? = null
    var connectionMac: String? = null
    var connectionType: DeviceHeartbeatConnectionType? = null
    var connectionMethod: DeviceHeartbeatConnectionMethod? = null
    var connectionDns1: String? = null
    var connectionDns2: String? = null
    /**
     * This is the only property with no default that is not nullable, so it must be assigned
     * before it is read, or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var operatingSystemType: DeviceHeartbeatOperatingSystemType
    var operatingSystemVersion: String? = null
    var deviceManufacturer: String? = null
    var deviceModel: String? = null
    var deviceFirmwareInfo: String? = null
    var deviceSerialNumber: String? = null
    /**
     * Disk sizes are Long so values above Int's limit of 2147483647 fit; capacity, free and used
     * are stored separately with no relation enforced between them.
     */
    var storageDisk1Capacity: Long? = null
    var storageDisk1Free: Long? = null
    var storageDisk1Used: Long? = null
    var storageDisk2Capacity: Long? = null
    var storageDisk2Free: Long? = null
    var storageDisk2Used: Long? = null
    var uptime: Long? = null
    var localTime: String? = null
    var localTimeOffset: String? = null
    var localTimeZone: String? = null
    var storageMediaLibraryItemSize: Long? = null
    var storageMediaLibraryItemAmount: Int? = null
    var storageSlideSize: Long? = null
    var storageSlideAmount: Int? = null
    var resolutionWidth: Int? = null
    var resolutionHeight: Int? = null
}
