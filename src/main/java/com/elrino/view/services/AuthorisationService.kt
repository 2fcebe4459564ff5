/*
 * Keeps the device's activation state as one JSON DeviceState file in the content directory,
 * reading it on each call and writing it back after each change. get creates and saves an
 * unactivated state when no file can be read. activationCodeGenerated records a pending code,
 * activationCodeActivated swaps that code for tokens and the endpoint base, and updateToken later
 * replaces only the tokens.
 */
package com.elrino.view.services

import com.elrino.brightbooking.display.common.DeviceActivationCodeGenerate
import com.elrino.view.ViewApplication
import com.elrino.view.constants.FileNameConstants
import com.elrino.view.models.device.DeviceState
import com.elrino.view.models.system.Token
import com.google.gson.reflect.TypeToken
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import unnamed.mainJsonBuilder

class AuthorisationService {
    private val fileLocation =
            "${ViewApplication.device.directories.content}/${FileNameConstants.authorisation}"

    /**
     * Throws NullPointerException when the file cannot be read or endPointBase is unset, so it
     * only returns after activationCodeActivated has saved a state.
     */
    fun getEndPointBase(): String {
        return FileService.readFile(this.fileLocation)
                ?.let { json ->
                    mainJsonBuilder.fromJson<DeviceState>(
                            json,
                            object : TypeToken<DeviceState>() {}.type,
                    )
                }!!
                .endPointBase!!
    }

    fun get(): DeviceState {
        // The elvis applies to the default, so only a newly created state is saved here; a parsed
        // state is returned as read.
        return FileService.readFile(this.fileLocation)
                ?.let { json ->
                    mainJsonBuilder.fromJson<DeviceState>(
                            json,
                            object : TypeToken<DeviceState>() {}.type,
                    )
                }
                ?: DeviceState(
                        activated = false,
                ).let { deviceState -> this.save(deviceState) }
    }

    fun save(deviceState: DeviceState): DeviceState {
        FileService.writeJSON(this.fileLocation, deviceState)
        return deviceState
    }

    fun activationCodeGenerated(
        deviceState: DeviceState,
        activationCodeGenerate: DeviceActivationCodeGenerate,
    ): DeviceState {
        deviceState.activationCode = activationCodeGenerate.code
        deviceState.activationCodeValidTill = activationCodeGenerate.validTill

        return this.save(deviceState)
    }

    fun activationCodeActivated(
        deviceState: DeviceState,
        endPointBase: String,
        token: Token,
    ): DeviceState {
        deviceState.activated = true
        // Clearing the code and its expiry leaves no pending code in the stored state once it has
        // been exchanged for tokens.
        deviceState.activationCode = null
        deviceState.activationCodeValidTill = null

        deviceState.refreshToken = token.refreshToken
        deviceState.accessToken = token.accessToken
        // Expiry is computed from local time: an expiresIn of 3600 gives now plus one hour, stored
        // as an ISO date-time string.
        deviceState.accessTokenValidTill =
                LocalDateTime.now()
                        .plusSeconds(token.expiresIn)
                        .format(DateTimeFormatter.ISO_DATE_TIME)

        deviceState.endPointBase = endPointBase

        return this.save(deviceState)
    }

    fun updateToken(token: Token): DeviceState {
        // Reading through get keeps every other stored field, and writes a default unactivated
        // file first if none exists.
        val deviceState = this.get()

        deviceState.refreshToken = token.refreshToken
        deviceState.accessToken = token.accessToken
        deviceState.accessTokenValidTill =
                LocalDateTime.now()
                        .plusSeconds(token.expiresIn)
                        .format(DateTimeFormatter.ISO_DATE_TIME)

        return this.save(deviceState)
    }
}
