package com.elrino.view.models.device

import com.elrino.view.helpers.IEnumInt

/**
 * Values follow declaration order from 0; the JSON carries the value, not the name.
 */
enum class DeviceProfilePlayerStateScreenOnOffScheduleScreenMode(override var value: Int) : IEnumInt {
    On(0),
    OnBecauseUserInteraction(1),
    OnBecauseNoZones(2),
    Off(3),
    OffBecauseLeadingZonesHaveNoContent(4);
}
