/*
 * Loads and saves the device identity as JSON in a fixed file in the content directory, using
 * FileService.
 */
package com.elrino.view.services

import com.google.gson.reflect.TypeToken
import com.elrino.view.ViewApplication
import com.elrino.view.constants.FileNameConstants
import com.elrino.view.models.device.IdentityDevice
import unnamed.mainJsonBuilder

class IdentityService {
    private val fileLocationIdentity: String =
        "${ViewApplication.device.directories.content}/${FileNameConstants.identity}"

    fun get(): IdentityDevice? {
        val content = FileService.readFile(this.fileLocationIdentity) ?: return null

        val type = object : TypeToken<IdentityDevice>() {}.type

        return mainJsonBuilder.fromJson(content, type)
    }

    /**
     * Returns the identity passed in, whether or not writeJSON reported success.
     */
    fun save(identity: IdentityDevice) : IdentityDevice {
        FileService.writeJSON(this.fileLocationIdentity, identity)
        return identity
    }
}
