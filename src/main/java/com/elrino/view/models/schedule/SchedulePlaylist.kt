/*
 * Playlist with its id and name held in DtoBaseName, plus a fixed index and a replaceable list of
 * slide versions.
 */
package com.elrino.view.models.schedule

import com.elrino.view.models._base.DtoBaseName

class SchedulePlaylist(id: String, name: String, index: Int, slideVersions: ArrayList<ScheduleSlideVersion>) : DtoBaseName(id, name) {
    val index: Int;
    var slideVersions: ArrayList<ScheduleSlideVersion>;
    init {
        this.index = index;
        this.slideVersions = slideVersions;
    }
}
