package com.elrino.signagePlayerService

import com.elrino.view.helpers.IEnumInt

/**
 * Values follow declaration order from 0; the JSON carries the value, not the name.
 */
enum class LibraryFileType(override var value: Int) : IEnumInt {
    Javascript(0),
    Css(1);
}
