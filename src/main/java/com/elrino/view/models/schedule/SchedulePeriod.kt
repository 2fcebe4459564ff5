/*
 * Schedule period whose raw start and end text is written by Gson through @SerializedName. The
 * constructor sets only the gap flag and the playlists.
 */
package com.elrino.view.models.schedule

import com.google.gson.annotations.SerializedName

import java.time.LocalDateTime

class SchedulePeriod(isGap: Boolean, playlists: ArrayList<SchedulePlaylist>) {
    @SerializedName("start")
    private lateinit var _start: String;
    @SerializedName("end")
    private lateinit var _end: String;

    /**
     * Parsed again on every read and not cached. Reading throws if _start was never set or is not
     * ISO local date-time text.
     */
    val start: LocalDateTime
        get() = LocalDateTime.parse(_start)

    val end: LocalDateTime
        get() = LocalDateTime.parse(_end)

    val isGap: Boolean;
    val playlists: ArrayList<SchedulePlaylist>;

    init {
        this.isGap = isGap
        this.playlists = playlists
    }
}
