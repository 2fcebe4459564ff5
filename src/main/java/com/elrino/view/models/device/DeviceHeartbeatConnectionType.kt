package com.elrino.view.models.device

import com.elrino.view.helpers.IEnumInt

/**
 * Values follow declaration order from 0; the JSON carries the value, not the name.
 */
enum class DeviceHeartbeatConnectionType(override var value: Int) : IEnumInt {
    Unknown(0),
    Wired(1),
    Wireless(2);
}
