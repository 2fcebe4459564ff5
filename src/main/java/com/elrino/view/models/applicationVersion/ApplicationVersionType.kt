package com.elrino.view.models.applicationVersion

import com.elrino.view.helpers.IEnumInt

/**
 * Values follow declaration order from 0; the JSON carries the value, not the name.
 */
enum class ApplicationVersionType(override var value: Int) : IEnumInt {
    SignagePlayerWebOS(0),
    SignagePlayerWindows(1),
    AndroidDeviceApp(2);
}
