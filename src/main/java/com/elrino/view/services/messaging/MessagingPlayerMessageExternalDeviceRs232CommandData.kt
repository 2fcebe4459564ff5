/*
 * Player message data for sending a command over a serial RS-232 port. It bundles the port and
 * framing settings, the text encoding and the command string, along with a wait time and a repeat
 * amount.
 */
package com.elrino.view.services.messaging

import com.elrino.signagePlayerService.deviceExternalDevices.DeviceExternalDeviceRs232CommandEncoding
import com.elrino.signagePlayerService.deviceExternalDevices.DeviceExternalDeviceRs232DataBit
import com.elrino.signagePlayerService.deviceExternalDevices.DeviceExternalDeviceRs232Handshake
import com.elrino.signagePlayerService.deviceExternalDevices.DeviceExternalDeviceRs232ParityBit
import com.elrino.signagePlayerService.deviceExternalDevices.DeviceExternalDeviceRs232StopBit

/**
 * Every setting is non-null and has no default, so a sender must supply all ten values for each
 * command.
 */
class MessagingPlayerMessageExternalDeviceRs232CommandData(
    val comPort: String,
    val baudRate: Int,
    val parityBit: DeviceExternalDeviceRs232ParityBit,
    val dataBit: DeviceExternalDeviceRs232DataBit,
    val stopBit: DeviceExternalDeviceRs232StopBit,
    val handshake: DeviceExternalDeviceRs232Handshake,
    val encoding: DeviceExternalDeviceRs232CommandEncoding,
    val waitTime: Int,
    val repeatAmount: Int,
    val command: String
) : MessagingPlayerMessage()
