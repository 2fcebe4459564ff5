package com.elrino.view.models.schedule

/**
 * True for every other state, including any values added later.
 */
fun scheduleZoneCurrentPeriodStateIsInitializedAndHasSchedule(state: ScheduleZoneCurrentPeriodState): Boolean {
    return state != ScheduleZoneCurrentPeriodState.NoScheduleAtAll && state != ScheduleZoneCurrentPeriodState.NoSchedule
}
