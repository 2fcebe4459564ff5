/*
 * Resolves where a media file can be read from, either as a local file URL or as a backend content
 * URL, and fetches on-demand items when asked. getMediaEndpoint checks the regular media folder
 * first and then the on-demand folder. When availability is requested, it downloads a missing
 * on-demand item through downloadOnDemandMedia and records the time of use in
 * UsageOnDemandMediaLibraryItemsManager.
 */
package com.elrino.view.services

import com.elrino.view.ConfigurationManager
import com.elrino.view.ViewApplication
import com.elrino.view.models.usage.UsageOnDemandMediaLibraryItem
import com.elrino.view.platform.MediaLibraryItemPlatformApi
import java.time.LocalDateTime
import unnamed.UsageOnDemandMediaLibraryItemsManager

class MediaService {
    private val device = ViewApplication.device

    /**
     * Without ensureAvailable, a file missing from the media folder still yields the regular media
     * URL, and no on-demand check or usage record happens.
     */
    suspend fun getMediaEndpoint(fileNameWithExtension: String, ensureAvailable: Boolean = false): String? {
        val mediaEndpoints = getEndpoints(fileNameWithExtension, "media")
        val mediaPathExists = FileService.pathExists(mediaEndpoints.physicalEndpoint)
        if (mediaPathExists) {
            return mediaEndpoints.accessEndpoint
        }

        val onDemandMediaEndpoints = getEndpoints(fileNameWithExtension, "on-demand-media")

        if (ensureAvailable) {
            val onDemandMediaPathExists = FileService.pathExists(onDemandMediaEndpoints.physicalEndpoint)

            if (!onDemandMediaPathExists) {
                // Any Exception from the download yields null rather than propagating. On success
                // the usage record is already written inside downloadOnDemandMedia, so this path
                // skips the update below.
                return try {
                    downloadOnDemandMedia(fileNameWithExtension)
                    onDemandMediaEndpoints.accessEndpoint
                } catch (e: Exception) {
                    null
                }
            }

            val usages = UsageOnDemandMediaLibraryItemsManager.getState()
            // An existing record has its lastUsed refreshed in place. Otherwise a new record is
            // created with the on-demand physical path, and either one is stored through
            // addOrUpdate.
            var usage = usages.firstOrNull { it.mediaLibraryItem == fileNameWithExtension }

            usage = if (usage != null) {
                usage.lastUsed = LocalDateTime.now()
                usage
            } else {
                UsageOnDemandMediaLibraryItem(LocalDateTime.now(), fileNameWithExtension, onDemandMediaEndpoints.physicalEndpoint)
            }

            UsageOnDemandMediaLibraryItemsManager.addOrUpdate(usage)

            return onDemandMediaEndpoints.accessEndpoint
        }

        return mediaEndpoints.accessEndpoint
    }

    private fun getEndpoints(fileNameWithExtension: String, type: String): Endpoints {
        val directories = device.directories

        val subDir = if (type == "media") "media-library-items" else "on-demand-media-library-items"

        var baseCacheLocation = directories.content + "/$subDir/"
        var endpoint = directories.content + "/$subDir/"

        if (directories.contentBrowseableByAbsolutePath)
        {
            endpoint = "file://" + endpoint
        }
        else
        {
            // Needs a loaded configuration; the !! throws if value is null.
            endpoint = ConfigurationManager.value!!.backendApiBaseUrl + "/content/$subDir/"
        }

        var physicalEndpoint = baseCacheLocation + fileNameWithExtension
        var accessEndpoint = endpoint + fileNameWithExtension

        return Endpoints(physicalEndpoint, accessEndpoint)
    }

    private suspend fun downloadOnDemandMedia(fileNameWithExtension: String)
    {
        val directories = device.directories

        // The download goes into a staging folder, and the file reaches the on-demand folder only
        // through the move after the download call returns.
        val tempOnDemandMediaDir = directories.content + "/_tempContentUpdate/on-demand-media-library-items"
        val onDemandMediaDir = directories.content + "/on-demand-media-library-items"

        FileService.ensureDir(tempOnDemandMediaDir)
        FileService.ensureDir(onDemandMediaDir)

        val tempFile = "$tempOnDemandMediaDir/" + fileNameWithExtension
        val onDemandMediaFile = "$onDemandMediaDir/" + fileNameWithExtension

        val tempStream = FileService.createWriteStream(tempFile)

        val platformApi = MediaLibraryItemPlatformApi()

        try {
            platformApi.downloadMediaLibraryItem(fileNameWithExtension, tempStream)

            FileService.move(tempFile, onDemandMediaFile, true)

            val usage = UsageOnDemandMediaLibraryItem(LocalDateTime.now(), fileNameWithExtension, onDemandMediaFile)

            UsageOnDemandMediaLibraryItemsManager.addOrUpdate(usage)
        } catch (e: Exception) {
            // Cleanup errors are swallowed so that the original download or move exception is the
            // one that propagates to getMediaEndpoint.
            try {
                FileService.remove(tempFile)
            } catch (e: Exception) {
            }

            throw e
        }
    }

    private data class Endpoints(val physicalEndpoint: String, val accessEndpoint: String)
}
