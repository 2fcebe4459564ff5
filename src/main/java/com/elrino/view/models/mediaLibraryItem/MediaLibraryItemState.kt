package com.elrino.view.models.mediaLibraryItem

import com.elrino.view.helpers.IEnumInt

/**
 * Values follow declaration order from 0; the JSON carries the value, not the name.
 */
enum class MediaLibraryItemState(override var value: Int) : IEnumInt {
    Ready(0),
    Processing(1);
}
