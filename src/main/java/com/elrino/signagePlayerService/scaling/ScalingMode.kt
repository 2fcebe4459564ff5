package com.elrino.signagePlayerService.scaling

import com.elrino.view.helpers.IEnumInt

/**
 * Values follow declaration order from 0; the JSON carries the value, not the name.
 */
enum class ScalingMode(override var value: Int) : IEnumInt {
    Fit(0),
    Fill(1),
    Stretch(2);
}
