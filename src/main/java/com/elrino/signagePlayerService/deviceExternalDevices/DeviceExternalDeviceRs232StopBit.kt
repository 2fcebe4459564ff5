package com.elrino.signagePlayerService.deviceExternalDevices

import com.elrino.view.helpers.IEnumInt

/**
 * Values follow declaration order from 0; the JSON carries the value, not the name.
 */
enum class DeviceExternalDeviceRs232StopBit(override var value: Int) : IEnumInt {
    One(0),
    OnePointFive(1),
    Two(2);
}
