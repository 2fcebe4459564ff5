package com.elrino.view.models.system

import com.elrino.view.helpers.IEnumInt

/**
 * Values follow declaration order from 0; the JSON carries the value, not the name.
 */
enum class StorageConfigurationMode(override var value: Int) : IEnumInt {
    FileSystem(0),
    Azure(1);
}
