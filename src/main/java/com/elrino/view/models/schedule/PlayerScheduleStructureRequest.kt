/*
 * Plain request object bundling a start, an end and a time zone, all as mutable strings.
 */
package com.elrino.view.models.schedule

class PlayerScheduleStructureRequest(start: String, end: String, timeZone: String) {
    var start: String;
    var end: String;
    var timeZone: String;

    init {
        this.start = start
        this.end = end
        this.timeZone = timeZone
    }
}
