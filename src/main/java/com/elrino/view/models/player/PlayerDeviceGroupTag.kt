package com.elrino.view.models.player

import com.google.gson.internal.LinkedTreeMap

/**
 * Same shape as PlayerUserDefinedTagGroup: null metadata differs from an empty map.
 */
class PlayerDeviceGroupTag(
    var id: String,
    var name: String,
    var metadata: LinkedTreeMap<String, String>?
)
