/*
 * Schedule channel whose id is handed to DtoBase. It adds a read-only list of its zones.
 */
package com.elrino.view.models.schedule

import com.elrino.view.models._base.DtoBase
import com.elrino.view.models.player.PlayerScheduleZone

class PlayerScheduleChannel(id: String,  zones:List<PlayerScheduleZone>): DtoBase(id){

    val zones : List<PlayerScheduleZone>

    init {
        this.zones = zones
    }
}
