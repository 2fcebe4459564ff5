/*
 * Describes one slide in a zone's current period by its playlist and slide ids, names and indexes.
 * slideExecutable starts null and can be assigned later.
 */
package com.elrino.view.models.schedule

import com.elrino.view.models.executable.SlideExecutable

class ScheduleZoneCurrentPeriodSlide(
    val identifier: String,
    val playlistId: String,
    val playlistIndex: Int,
    val playlistName: String,
    val slideId: String,
    val slideIndex: Int,
    val index: Int,
    var slideExecutable: SlideExecutable? = null
)
