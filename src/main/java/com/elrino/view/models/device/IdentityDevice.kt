/*
 * Identifies a device and its organisation, with the organisation's default media library id and
 * the storage mode.
 */
package com.elrino.view.models.device

import com.elrino.view.models.system.StorageConfigurationMode

class IdentityDevice(
    val id: String,
    val name: String,
    val organisationId: String,
    val organisationName: String,
    val organisationMediaLibraryDefaultId: String,
    val storageMode: StorageConfigurationMode,
)
