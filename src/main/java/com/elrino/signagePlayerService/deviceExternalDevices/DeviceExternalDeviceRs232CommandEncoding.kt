package com.elrino.signagePlayerService.deviceExternalDevices

import com.elrino.view.helpers.IEnumInt

/**
 * Values follow declaration order from 0; the JSON carries the value, not the name.
 */
enum class DeviceExternalDeviceRs232CommandEncoding(override var value: Int) : IEnumInt {
    Ascii(0),
    Hex(1);
}
