package com.elrino.view.models.device

import com.elrino.view.helpers.IEnumInt

/**
 * Values follow declaration order from 0; the JSON carries the value, not the name.
 */
enum class DeviceProfileRebootMode(override var value: Int) : IEnumInt {
    EveryDay(0);
}
