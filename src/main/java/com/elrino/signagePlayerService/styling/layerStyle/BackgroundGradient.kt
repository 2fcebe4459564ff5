package com.elrino.signagePlayerService.styling.layerStyle

import com.elrino.view.helpers.IEnumInt

/**
 * Values follow declaration order from 0; the JSON carries the value, not the name.
 */
enum class BackgroundGradient(override var value: Int) : IEnumInt {
    None(0),
    Linear(1),
    Radial(2);
}
