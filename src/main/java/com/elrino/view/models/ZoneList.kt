package com.elrino.view.models

import com.elrino.view.models._base.DtoBaseName

/**
 * A zone of the player configuration by id and name only.
 */
class ZoneList(id: String, name: String) : DtoBaseName(id, name)
