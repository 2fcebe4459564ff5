/*
 * A setAudioVolume request body; its single map pairs the given volume level with the target
 * speaker.
 */
package com.elrino.brightbooking.display.device.sony

class SonyRequestBodyVolumeLevel(level: String) : SonyRequestBody(
    method = "setAudioVolume",
    id = 601,
    params = mutableListOf(hashMapOf("volume" to level, "target" to "speaker")),
    version = "1.0"
)
