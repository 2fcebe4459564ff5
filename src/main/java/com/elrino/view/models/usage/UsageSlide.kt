/*
 * Mutable record of a slide's orphan state, its download flags, disk location and the channel and
 * zone pairs that schedule it.
 */
package com.elrino.view.models.usage

import java.time.LocalDateTime
import java.util.ArrayList

class UsageSlide(
        var orphaned: Boolean,
        var orphanedSince: LocalDateTime?,
        var orphanedCleanUpAt: LocalDateTime?,
        var slide: UsageSlideSlide,
        var slideLatestUpdateShouldDownload: Boolean,
        var slideLatestUpdateShouldDownloadSuccessful: Boolean,
        var locationDisk: String,
        var schedules: ArrayList<Schedule>
) {
    /**
     * Declared inner, so each Schedule must be created through an existing UsageSlide instance and
     * keeps a reference to it.
     */
    inner class Schedule(
            var channelId: String,
            var zoneId: String
    )
}
