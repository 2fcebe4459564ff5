package com.elrino.view.models.schedule

import com.elrino.view.helpers.IEnumInt

/**
 * Values follow declaration order from 0; the JSON carries the value, not the name.
 */
enum class ScheduleZoneCurrentPeriodSlideResultState(override var value: Int) : IEnumInt {
    ScheduleEmpty(0),
    ScreenOff(1),
    ScheduleOnlyOnlineContent(2),
    ScheduleOnlyPremiumContent(3),
    Playing(4);
}
