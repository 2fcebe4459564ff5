/*
 * One on/off pair, with each half given as a day-of-week number plus a time string.
 */
package com.elrino.view.models.player

class PlayerProfileScreenOnOffTime(
    var switchOnDayOfWeek: Int,
    var switchOnTime: String,
    var switchOffDayOfWeek: Int,
    var switchOffTime: String
)
