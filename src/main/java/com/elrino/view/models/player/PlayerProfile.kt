/*
 * Player device settings, covering the screen on/off schedule, reboot mode, volume levels and
 * feature switches; only disableHttpsCertificateVerification is nullable, so every other value
 * must be supplied when it is constructed.
 */
package com.elrino.view.models.player

import com.elrino.view.models.device.DeviceProfileRebootMode

import java.util.ArrayList

class PlayerProfile(
    var screenOnOffScheduleEnabled: Boolean,
    var screenOnOffScheduleTimes: ArrayList<PlayerProfileScreenOnOffTime>,
    var rebootMode: DeviceProfileRebootMode,
    var rebootModeEveryDayMoment: String,
    var volumeLevelDevice: Int,
    var volumeLevelExternalDevice: Int,
    var disableHttpsCertificateVerification: Boolean?,
    var disableOverridingDefaultFonts: Boolean,
    var disableGpuAcceleration: Boolean,
    var disableNetworkAccess: Boolean
)
