/*
 * Builds a fixed setPowerStatus request whose single params entry maps status to the given
 * boolean.
 */
package com.elrino.brightbooking.display.device.sony

class SonyRequestBodyPowerStatus(status: Boolean) : SonyRequestBody(method = "setPowerStatus", id = 55, params = mutableListOf(hashMapOf("status" to status)), version = "1.0")
