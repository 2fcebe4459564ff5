package com.elrino.view.models.device

import com.elrino.view.helpers.IEnumInt

/**
 * Values follow declaration order from 0; the JSON carries the value, not the name.
 */
enum class DeviceHeartbeatOperatingSystemType(override var value: Int) : IEnumInt {
    WebOS(0),
    Windows(1),
    Android(2),
    Browser(3);
}
