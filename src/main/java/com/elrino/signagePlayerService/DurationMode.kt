package com.elrino.signagePlayerService

import com.elrino.view.helpers.IEnumInt

/**
 * Values follow declaration order from 0; the JSON carries the value, not the name.
 */
enum class DurationMode(override var value: Int) : IEnumInt {
    Default(0),
    FixedTime(1);
}
