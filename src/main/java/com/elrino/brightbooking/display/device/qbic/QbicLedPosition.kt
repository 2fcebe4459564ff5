/*
 * Maps each Qbic LED position to the string that identifies it.
 */
package com.elrino.brightbooking.display.device.qbic

enum class QbicLedPosition(val value: String) {
    FRONT("front_led"),
    SIDE("side_led")
}
