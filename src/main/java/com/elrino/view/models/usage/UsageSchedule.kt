/*
 * Mutable record linking a channel and zone id to an optional zone, a disk location and two
 * content-update flags.
 */
package com.elrino.view.models.usage

import com.elrino.view.models.player.PlayerScheduleZone

class UsageSchedule(
        var channelId: String,
        var zoneId: String,
        var zone: PlayerScheduleZone?,
        var locationDisk: String,
        var usedByLatestContentUpdate: Boolean,
        var addedByLatestContentUpdate: Boolean
)
