/*
 * An installApp request body that sends the given assetId as its only parameter map.
 */
package com.elrino.brightbooking.display.device.sony

class SonyRequestBodyInstallApp(assetId: String) : SonyRequestBody(
    method = "installApp",
    id = 105,
    params = mutableListOf(hashMapOf("assetId" to assetId)),
    version = "1.0"
)
