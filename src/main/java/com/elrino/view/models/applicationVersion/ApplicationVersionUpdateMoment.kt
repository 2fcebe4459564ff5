package com.elrino.view.models.applicationVersion

import com.elrino.view.helpers.IEnumInt

/**
 * Values follow declaration order from 0; the JSON carries the value, not the name.
 */
enum class ApplicationVersionUpdateMoment(override var value: Int) : IEnumInt {
    AsSoonAsPossible(0),
    BeforeNextScheduledReboot(1);
}
