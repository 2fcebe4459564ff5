package com.elrino.view.models

import com.elrino.view.models._base.DtoBaseName

/**
 * A channel of the player configuration by id and name only.
 */
class ChannelList(id: String, name: String) : DtoBaseName(id, name)
