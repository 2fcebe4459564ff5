package com.elrino.view.models.device

import com.elrino.view.helpers.IEnumInt

/**
 * Values follow declaration order from 0; the JSON carries the value, not the name.
 */
enum class DeviceHeartbeatConnectionMethod(override var value: Int) : IEnumInt {
    Dhcp(0),
    Manual(1);
}
