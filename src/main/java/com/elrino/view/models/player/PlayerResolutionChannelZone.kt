package com.elrino.view.models.player

import com.elrino.view.models._base.DtoBaseName

/**
 * width and height carry over when FrontendService copies a zone into a PlayerResolution through
 * JSON.
 */
class PlayerResolutionChannelZone(
    id: String,
    name: String,
    val width: Int,
    val height: Int,
    val leadingForScreenOnOff: Boolean
) : DtoBaseName(id, name)
