package com.elrino.view.helpers

import com.elrino.view.helpers.IEnumString

/**
 * Each value is the unit label that StringHelper.fileSizeToString prints for the category.
 */
enum class ByteCategory(override var value: String) : IEnumString {
    MegaByte("MB"),
    GigaByte("GB");
}
