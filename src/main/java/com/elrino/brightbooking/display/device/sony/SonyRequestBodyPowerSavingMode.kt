/*
 * A setPowerSavingMode request body; the caller's string goes unchecked into one map under the key
 * mode.
 */
package com.elrino.brightbooking.display.device.sony

class SonyRequestBodyPowerSavingMode(powerSavingMode: String) : SonyRequestBody(
    method = "setPowerSavingMode",
    id = 52,
    params = mutableListOf(hashMapOf("mode" to powerSavingMode)),
    version = "1.0"
)
