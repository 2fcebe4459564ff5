/*
 * Holds one weekly screen switch-on and switch-off point, each as a day number, its text and a
 * time string.
 */
package com.elrino.view.models.player

class DeviceProfilePlayerStateScreenOnOffScheduleWeekSchedule(
    val switchOnDayOfWeek: Int,
    val switchOnDayOfWeekText: String,
    val switchOnTime: String,
    val switchOffDayOfWeek: Int,
    val switchOffDayOfWeekText: String,
    val switchOffTime: String
)
