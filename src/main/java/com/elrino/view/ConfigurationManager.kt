/*
 * Loads the configuration once at startup into two copies. One copy holds the file as written,
 * which updates edit and save back. The other copy has its OWN_IP placeholders replaced by the
 * configured host and is published for the player. init must run first, since every other member
 * dereferences these fields with !!.
 */
package com.elrino.view

import com.elrino.view.constants.LogConstants
import com.elrino.view.models.system.Directories
import com.elrino.view.services.FileService
import com.google.gson.reflect.TypeToken
import java.io.File
import unnamed.mainJsonBuilder

object ConfigurationManager {
    /**
     * Set by init; save and writeBaseConfiguration throw a NullPointerException if called before
     * it.
     */
    var basePath: String? = null

    /**
     * Unsubstituted copy, so saving it keeps any OWN_IP placeholder in the file instead of a
     * resolved host.
     */
    var baseValue: Configuration? = null

    var value: Configuration? = null

    fun init(directories: Directories) {
        // read the configuration file, writing the defaults first if it does not exist
        basePath = "${directories.root}/configuration.json"
        if (File(basePath!!).exists().not()) {
            writeBaseConfiguration()
        }

        // The file is parsed twice so baseValue and value are separate objects, and the
        // substitution below leaves baseValue untouched.
        baseValue = FileService.readFile(basePath!!)?.let {
            mainJsonBuilder.fromJson<Configuration>(it, object : TypeToken<Configuration>() {}.type)
        }
        value = FileService.readFile(basePath!!)?.let {
            mainJsonBuilder.fromJson<Configuration>(it, object : TypeToken<Configuration>() {}.type)
        }

        // replace the host placeholders
        value!!.backendApiBaseUrl = value!!.backendApiBaseUrl.replace("OWN_IP", value!!.ownIp)
        value!!.backendSocketBaseUrl = value!!.backendSocketBaseUrl.replace("OWN_IP", value!!.ownIp)
        value!!.frontendBaseUrl = value!!.frontendBaseUrl.replace("OWN_IP", value!!.ownIp)

        // write the configuration to file for the player
        writeConfigurationToPlayer(directories.public)

        handleProxyConfiguration(directories)
    }

    fun writeConfigurationToPlayer(publicDir: String) {
            FileService.writeJSON("$publicDir/player/configuration.json", value!!)
    }

    /**
     * Changes only the saved file; value and the player copy keep their old contents until init
     * runs again.
     */
    fun updateEndPointInitial(endPointInitial: String) {
        baseValue!!.endPointInitial = endPointInitial
        save()
    }

    fun updateOwnIp(ownIp: String) {
        baseValue!!.ownIp = ownIp
        save()
    }

    private fun save() {
        FileService.writeJSON(basePath!!, baseValue!!)
    }

    private fun handleProxyConfiguration(directories: Directories) {
        Logger.info(LogConstants.BackendGeneral, "Proxy is not supported on Kotlin")
    }

    private fun writeBaseConfiguration() {
        FileService.writeJSON(basePath!!, Configuration(
            "https://portal.company.example",
            "localhost",
            8082,
            "http://localhost:8082",
            8083,
            "http://localhost:8083",
            "https://localhost:8082/player",
            "9005",
            "yyyy-MM-dd",
            "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd HH:mm:ss.SSS",
            false,
            2
        ))
    }
}
