/*
 * Lists the action kinds a core message can carry; each constant exposes its own name as its
 * string value through IEnumString.
 */
package com.elrino.view.services.messaging

import com.elrino.view.helpers.IEnumString

@Suppress("EnumEntryName", "UNUSED")
enum class MessagingCoreMessageActionType(override var value: String) : IEnumString {
    Reboot("Reboot"),
    RebootBecauseOfApplicationUpdate("RebootBecauseOfApplicationUpdate"),
    ScreenOnOff("ScreenOnOff"),
    ToggleOverlay("ToggleOverlay"),
    ChannelSpecific("ChannelSpecific"),
    ChannelNext("ChannelNext"),
    ChannelPrevious("ChannelPrevious");
}
