/*
 * A named channel that passes id and name to DtoBaseName and carries its index and the zones it
 * holds.
 */
package com.elrino.view.models.player

import com.elrino.view.models._base.DtoBaseName

import java.util.ArrayList

class PlayerResolutionChannel(
    id: String,
    name: String,
    val index: Int,
    val zones: ArrayList<PlayerResolutionChannelZone>
) : DtoBaseName(id, name)
