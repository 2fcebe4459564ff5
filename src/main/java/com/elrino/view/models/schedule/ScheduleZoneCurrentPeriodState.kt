package com.elrino.view.models.schedule

import com.elrino.view.helpers.IEnumInt

/**
 * True for every other state, including any values added later.
 */
fun scheduleZoneCurrentPeriodStateIsInitializedAndHasSchedule(state: ScheduleZoneCurrentPeriodState): Boolean {
    return state != ScheduleZoneCurrentPeriodState.NoScheduleAtAll && state != ScheduleZoneCurrentPeriodState.NoSchedule
}

/**
 * Values follow declaration order from 0; the JSON carries the value, not the name.
 */
enum class ScheduleZoneCurrentPeriodState(override var value: Int) : IEnumInt {
    NotInitialised(0),
    NoScheduleAtAll(1),
    NoSchedule(2),
    Playing(3),
    ScreenOff(4);
}
