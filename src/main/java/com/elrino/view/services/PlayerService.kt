/*
 * Reads and writes the player configuration, player state and scheduled content as JSON files in
 * the device content directory, and fetches the configuration from the platform API. Each getter
 * reparses its file on every call and turns a missing file or a parse failure into null. Each save
 * writes the object and returns it unchanged. The resolution property combines the saved
 * configuration with the latest connected frontend client, and getContentExpired checks the saved
 * content against a version id and its end time.
 */
package com.elrino.view.services

import com.elrino.view.ViewApplication
import com.elrino.view.constants.FileNameConstants
import com.elrino.view.constants.TimeAndNumberConstants
import com.elrino.view.helpers.ResolutionHelper
import com.elrino.view.models.player.Player
import com.elrino.view.models.player.PlayerProfile
import com.elrino.view.models.player.PlayerResolution
import com.elrino.view.models.player.PlayerResolutionChannel
import com.elrino.view.models.player.PlayerState
import com.elrino.view.models.schedule.PlayerScheduleState
import com.elrino.view.platform.PlayerPlatformApi
import com.google.gson.reflect.TypeToken
import java.time.LocalDateTime
import unnamed.getMainJsonBuilder
import unnamed.toJson

class PlayerService
{
    // These paths are fixed at construction, so ViewApplication.device must already have its
    // directories available when a PlayerService is created.
    private val fileLocationPlayer = ViewApplication.device.directories.content + "/" + FileNameConstants.player
    private val fileLocationPlayerState = ViewApplication.device.directories.content + "/" + FileNameConstants.playerState
    private val fileLocationContent = ViewApplication.device.directories.content + "/" + FileNameConstants.content

    fun getConfigurationFromApi(): Player
    {
        val frontendUrlsResponse = PlayerPlatformApi().configuration()

        // Throws when the response carries no body. Errors from the API call itself are not caught
        // here.
        return frontendUrlsResponse.body()!!
    }

    fun getConfigurationFromFile(): Player?
    {
        return try {
            val content = FileService.readFile(fileLocationPlayer) ?: return null

            val result = getMainJsonBuilder().fromJson<Player>(content, object : TypeToken<Player>() {}.type)

            result
        } catch (e: Exception) {
            null
        }
    }

    fun saveConfiguration(player: Player): Any
    {
        FileService.writeJSON(fileLocationPlayer, player)

        return player
    }

    fun getProfile(): PlayerProfile?
    {
        val configuration = getConfigurationFromFile()

        if (configuration?.profile == null)
        {
            return null
        }

        return configuration.profile
    }

    // Computed on every access from the saved configuration. It falls back to the first configured
    // resolution when the latest client reports none.
    val resolution: PlayerResolution? get()
    {
        val configuration = getConfigurationFromFile()

        if (configuration == null || configuration.resolutions == null)
        {
            return null
        }

        // If no connected client resolution was found then we take the first resolution we can find
        var result = configuration.resolutions[0]

        // If connected client resolution was found, then we match the connected client to the closest matching resolution
        if (ViewApplication.socketServerFrontend.getLatestConnectedClient().resolution != null)
        {
            // The client resolution is round-tripped through JSON to obtain a PlayerResolution
            // instance, which getBestFittingResolution then matches against the configured list.
            val clientResolution = ViewApplication.socketServerFrontend.getLatestConnectedClient().resolution!!
                    .toJson()

            result = ResolutionHelper.getBestFittingResolution(
                getMainJsonBuilder().fromJson<PlayerResolution>(clientResolution, object : TypeToken<PlayerResolution>() {}.type),
                configuration.resolutions
            ) as PlayerResolution
        }

        // We expect the correct channel order, we sort them
        if (result.channels.isNotEmpty() && result.channels.count() > 1)
        {
            // Sorts the chosen resolution's channels in place by ascending index. For example,
            // indexes 2, 0, 1 become 0, 1, 2.
            var channels = result.channels as MutableList<PlayerResolutionChannel>

            channels.sortWith(Comparator { o1, o2 -> compareValues(o1.index, o2.index) })
        }

        return result
    }

    fun getPlayerState(): PlayerState?
    {
        return try {
            val content = FileService.readFile(fileLocationPlayerState) ?: return null

            val result = getMainJsonBuilder().fromJson<PlayerState>(content, object : TypeToken<PlayerState>() {}.type)

            result
        } catch (e: Throwable) {
            null
        }
    }

    fun savePlayerState(state: PlayerState): Any
    {
        FileService.writeJSON(fileLocationPlayerState, state)

        return state
    }

    fun getContent(): PlayerScheduleState?
    {
        return try {
            val content = FileService.readFile(fileLocationContent) ?: return null

            val result = getMainJsonBuilder().fromJson<PlayerScheduleState>(
                content, object : TypeToken<PlayerScheduleState>() {}.type)

            result
        } catch (e: Throwable) {
            null
        }
    }

    fun saveContent(content: PlayerScheduleState): PlayerScheduleState
    {
        FileService.writeJSON(fileLocationContent, content)

        return content
    }

    // Returns true when no content is saved, when its version differs from the given id (null
    // included), or when its end minus contentUpdateScheduleRangeMinimumRangeLeft has already
    // passed. With an end of 18:00 and a one-hour margin, the content counts as expired from
    // 17:00. LocalDateTime.parse throws on end text that is not in ISO format.
    fun getContentExpired(currentContentVersionId: String?): Boolean
    {
        val content = getContent()

        if (content == null)
        {
            return true
        }

        if (content.contentVersionId != currentContentVersionId)
        {
            return true
        }

        val contentEnd = LocalDateTime.parse(content.end)

        if (contentEnd.minus(TimeAndNumberConstants.contentUpdateScheduleRangeMinimumRangeLeft).isBefore(LocalDateTime.now()))
        {
            return true
        }

        return false
    }
}
