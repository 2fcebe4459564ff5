package com.elrino.view.models.slide

import com.elrino.view.helpers.IEnumInt

/**
 * Values follow declaration order from 0; the JSON carries the value, not the name.
 */
enum class SlideFormType(override var value: Int) : IEnumInt {
    Standard(0),
    DSTemplate(1);
}
