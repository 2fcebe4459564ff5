/*
 * Read-only schedule window with start and end kept as unparsed strings, plus the channels it
 * covers.
 */
package com.elrino.view.models.schedule

class PlayerSchedule(start: String, end: String, channels: List<PlayerScheduleChannel>) {
    val start : String;
    val end : String;
    val channels: List<PlayerScheduleChannel>;

    init {
        this.start = start
        this.end = end
        this.channels = channels
    }
}
