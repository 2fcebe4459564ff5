package com.elrino.view

import com.elrino.view.helpers.IEnumInt

/**
 * Values follow declaration order from 0; the JSON carries the value, not the name.
 */
enum class DeviceType(override var value: Int) : IEnumInt {
    Device(0);
}
