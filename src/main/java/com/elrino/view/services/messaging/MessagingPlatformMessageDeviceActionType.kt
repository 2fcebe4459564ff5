package com.elrino.view.services.messaging

import com.elrino.view.helpers.IEnumInt

/**
 * Values follow declaration order from 0; the JSON carries the value, not the name.
 */
enum class MessagingPlatformMessageDeviceActionType(override var value: Int) : IEnumInt {
    Heartbeat(0),
    Screenshot(1),
    LogAvailability(2),
    LogFile(3),
    FirmwareUpdate(4),
    Reboot(5),
    Deactivate(6),
    ChannelSwitch(7),
    EraseContent(8);
}
