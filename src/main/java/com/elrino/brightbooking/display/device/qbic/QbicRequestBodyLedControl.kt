/*
 * Mutable RGB colour values sent as a Qbic LED control request.
 */
package com.elrino.brightbooking.display.device.qbic

class QbicRequestBodyLedControl(
    var red: Int,
    var green: Int,
    var blue: Int,
)
