package com.elrino.view.models.slide

import com.elrino.view.helpers.IEnumInt

/**
 * Values follow declaration order from 0; the JSON carries the value, not the name.
 */
enum class SlideFormPlayMode(override var value: Int) : IEnumInt {
    Once(0),
    Loop(1);
}
