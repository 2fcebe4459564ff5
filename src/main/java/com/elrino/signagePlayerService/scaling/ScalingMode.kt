package com.elrino.signagePlayerService.scaling

import com.elrino.view.helpers.IEnumInt

/**
 * No code names an entry of this type yet; a value without an entry reads as null.
 */
enum class ScalingMode(override var value: Int) : IEnumInt
