/*
 * Immutable snapshot of a Neat device's identity, firmware and MAC addresses.
 */
package com.elrino.brightbooking.display.device.neat

data class NeatDeviceInfo(
    val serialNumber: String,
    val firmwareVersion: String,
    val firmwareFingerprint: String,
    val model: String,
    val macAddresses: Map<String, String>
)
