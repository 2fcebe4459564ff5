package com.elrino.signagePlayerService.deviceExternalDevices

import com.elrino.view.helpers.IEnumInt

/**
 * Values follow declaration order from 0; the JSON carries the value, not the name.
 */
enum class DeviceExternalDeviceRs232ParityBit(override var value: Int) : IEnumInt {
    None(0),
    Odd(1),
    Even(2),
    Mark(3),
    Space(4);
}
