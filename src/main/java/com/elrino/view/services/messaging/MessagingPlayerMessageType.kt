/*
 * Numbers the player message types in spaced groups, such as 10 to 13 for general, storage,
 * connection and resolution, and 40 to 42 for restarts.
 */
package com.elrino.view.services.messaging

import com.elrino.view.helpers.IEnumInt

@Suppress("EnumEntryName", "UNUSED")
enum class MessagingPlayerMessageType(override var value: Int) : IEnumInt {
    KeyPressed(0),
    General(10),
    Storage(11),
    Connection(12),
    Resolution(13),
    Screenshot(20),
    ApplicationUpdate(30),
    FirmwareUpdate(31),
    Restart(40),
    RestartTimers(41),
    RestartFrontend(42),
    ScreenOnOff(50),
    VolumeLevel(51),
    Rs232Command(60);
}
