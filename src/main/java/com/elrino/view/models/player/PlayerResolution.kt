/*
 * A named resolution that passes id and name to DtoBaseName, meets IResolution through mutable
 * width and height, and lists its channels.
 */
package com.elrino.view.models.player

import com.elrino.view.models.IResolution
import com.elrino.view.models._base.DtoBaseName

import java.util.ArrayList

class PlayerResolution(
    id: String,
    name: String,
    override var width: Int,
    override var height: Int,
    val channels: ArrayList<PlayerResolutionChannel>
) : DtoBaseName(id, name), IResolution
