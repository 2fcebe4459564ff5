/*
 * Pairs a result state with an optional slide and an optional zone. zone is mutable, so it can be
 * attached after construction.
 */
package com.elrino.view.models.schedule

class ScheduleZoneCurrentPeriodSlideResult(
    val state: ScheduleZoneCurrentPeriodSlideResultState,
    var zone: Zone? = null,
    val slide: ScheduleZoneCurrentPeriodSlide? = null
) {
    /**
     * Because Zone is an inner class, it can only be created through an existing result instance,
     * as in result.Zone(leading, scheduleAvailable).
     */
    inner class Zone(
        val leading: Boolean,
        val scheduleAvailable: Boolean
    )
}
