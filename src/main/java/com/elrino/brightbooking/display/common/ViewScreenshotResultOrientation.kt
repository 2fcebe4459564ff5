package com.elrino.brightbooking.display.common

import com.elrino.view.helpers.IEnumInt

/**
 * Serialized by value (see the by-ordinal list in JavaScriptUtil).
 */
enum class ViewScreenshotResultOrientation(override var value: Int) : IEnumInt {
    Portrait(0),
    Landscape(1)
}
