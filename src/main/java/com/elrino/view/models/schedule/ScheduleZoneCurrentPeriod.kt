/*
 * Snapshot of one channel zone's period. Channel and zone ids and names, plus the screen on/off
 * flag, are fixed at construction. State, start, end, playlists and slides stay reassignable, so
 * one object can be updated in place.
 */
package com.elrino.view.models.schedule

import java.time.LocalDateTime

class ScheduleZoneCurrentPeriod(
    channelId: String, channelName: String, zoneId: String, zoneName: String,
    state: ScheduleZoneCurrentPeriodState, leadingForScreenOnOff: Boolean, start: LocalDateTime?,
    end: LocalDateTime?, playlists: ArrayList<ScheduleZoneCurrentPeriodPlaylist>?,
    slides: ArrayList<ScheduleZoneCurrentPeriodSlide>?
) {
    val channelId: String;
    val channelName: String;
    val zoneId: String;
    val zoneName: String;
    /**
     * Mutable, unlike the identity fields above.
     */
    var state: ScheduleZoneCurrentPeriodState;
    val leadingForScreenOnOff: Boolean;
    /**
     * Nullable, and set independently of end.
     */
    var start: LocalDateTime?;
    var end: LocalDateTime?;
    /**
     * Playlists and slides are separate nullable lists, so null is distinct from an empty list.
     */
    var playlists: ArrayList<ScheduleZoneCurrentPeriodPlaylist>?;
    var slides: ArrayList<ScheduleZoneCurrentPeriodSlide>?;

    init {
        this.channelId = channelId
        this.channelName = channelName
        this.zoneId = zoneId
        this.zoneName = zoneName
        this.state = state
        this.leadingForScreenOnOff = leadingForScreenOnOff
        this.start = start
        this.end = end
        this.playlists = playlists
        this.slides = slides
    }
}
