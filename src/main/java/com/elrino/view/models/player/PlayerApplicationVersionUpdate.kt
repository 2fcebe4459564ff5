/*
 * Describes an application update by name, version type, identifier, download location and file
 * hash, all read-only.
 */
package com.elrino.view.models.player

import com.elrino.view.models.applicationVersion.ApplicationVersionType

class PlayerApplicationVersionUpdate(
    val name: String,
    val type: ApplicationVersionType,
    val identifier: String,
    val downloadLocation: String,
    val fileHash: String
)
