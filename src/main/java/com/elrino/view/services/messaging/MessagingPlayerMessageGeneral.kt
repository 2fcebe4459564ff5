/*
 * Player message with general device facts: operating system, maker, model, serial number,
 * firmware and time zone. Only the time offset may be null.
 */
package com.elrino.view.services.messaging

import com.elrino.view.models.device.DeviceHeartbeatOperatingSystemType

class MessagingPlayerMessageGeneral(
    val operatingSystemType: DeviceHeartbeatOperatingSystemType,
    val operatingSystemVersion: String,
    val deviceManufacturer: String,
    val deviceModel: String,
    val deviceSerialNumber: String,
    val deviceFirmwareInfo: String,
    val timeZone: String,
    val timeOffset: String?
) : MessagingPlayerMessage()
