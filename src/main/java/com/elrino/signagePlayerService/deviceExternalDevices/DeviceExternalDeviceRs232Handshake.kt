package com.elrino.signagePlayerService.deviceExternalDevices

import com.elrino.view.helpers.IEnumInt

/**
 * Values follow declaration order from 0; the JSON carries the value, not the name.
 */
enum class DeviceExternalDeviceRs232Handshake(override var value: Int) : IEnumInt {
    None(0),
    XOnXOff(1),
    RequestToSend(2),
    RequestToSendXOnXOff(3);
}
