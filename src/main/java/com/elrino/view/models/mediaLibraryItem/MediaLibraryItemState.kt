package com.elrino.view.models.mediaLibraryItem

import com.elrino.view.helpers.IEnumInt

/**
 * No code names an entry of this type yet; a value without an entry reads as null.
 */
enum class MediaLibraryItemState(override var value: Int) : IEnumInt
