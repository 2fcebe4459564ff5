/*
 * Immutable device summary covering the OS, manufacturer, model, serial number, firmware and time
 * zone. Only timeOffset may be null.
 */
package com.elrino.brightbooking.display.common

class ViewGeneralResult (
    val operatingSystemVersion: String,
    val deviceManufacturer: String,
    val deviceModel: String,
    val deviceSerialNumber: String,
    val deviceFirmwareInfo: String,
    val timeZone: String,
    val timeOffset: String?
)
