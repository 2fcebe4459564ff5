/*
 * Holds one zone of one channel, identified by id and name, with its schedule periods. The period
 * list is nullable, and every field can be reassigned after construction.
 */
package com.elrino.view.models.player

import com.elrino.view.models.schedule.SchedulePeriod

class PlayerScheduleZone(
    channelId: String, channelName: String, zoneId: String, zoneName: String,
    periods: List<SchedulePeriod>?
) {
    var channelId: String
    var channelName: String
    var zoneId: String
    var zoneName: String
    var periods: List<SchedulePeriod>?

    init {
        this.channelId = channelId
        this.channelName = channelName
        this.zoneId = zoneId
        this.zoneName = zoneName
        this.periods = periods
    }
}
