package com.elrino.signagePlayerService.deviceExternalDevices

import com.elrino.view.helpers.IEnumInt

/**
 * Values follow declaration order from 0; the JSON carries the value, not the name.
 */
enum class DeviceExternalDeviceRs232DataBit(override var value: Int) : IEnumInt {
    Five(0),
    Six(1),
    Seven(2),
    Eight(3);
}
