/*
 * Runs a fixed erase sequence: it logs free disk space, saves the content with its channel list
 * cleared, deletes the entries of four content subdirectories and three usage files, and nulls
 * both wish ids in the saved configuration. The front-end restart is the last step. Each instance
 * creates its own SystemService and PlayerService. All paths are built from the content directory
 * read once at construction.
 */
package com.elrino.view.services

import com.elrino.view.Logger
import com.elrino.view.ViewApplication
import com.elrino.view.constants.FileNameConstants
import com.elrino.view.constants.LogConstants
import com.elrino.view.helpers.StringHelper
import com.elrino.view.services.base.CleanUpService

/**
 * Erases downloaded content: removes the channels, empties the content
 * sub-directories, removes the usage files and clears the wish ids in the
 * player configuration, after which the front-end is restarted.
 */
class EraseContentService : CleanUpService() {
    var systemService: SystemService
    var playerService: PlayerService
    /**
     * Read once in init, so later changes to the device's content directory are not seen by this
     * instance.
     */
    var contentDirectory: String

    init {
        systemService = SystemService()
        playerService = PlayerService()
        contentDirectory = ViewApplication.device.directories.content
    }

    /* Methods */

    fun execute() {
        Logger.simple("Erasing content (if needed)")

        val diskFull = systemService.storageDiskFull
        // The !! throws if storageDiskFull yields null, and that happens before any content is
        // touched.
        Logger.info(
            LogConstants.BackendEraseContent,
            "Free disk space is " + StringHelper.fileSizeToString(diskFull!!.disk1Free)
                    + " of total " + StringHelper.fileSizeToString(diskFull.disk1Capacity)
        )

        removeChannels()

        emptyContentSubDirectory("/media-library-items")
        emptyContentSubDirectory("/on-demand-media-library-items")
        emptyContentSubDirectory("/schedules")
        emptyContentSubDirectory("/slides")
        removeUsageFiles()

        clearWishIds()

        // Runs last so the restarted front-end finds the content, usage files and wish ids already
        // erased.
        ViewApplication.device.restartOnlyFrontend()
    }

    /* Private methods */

    private fun removeChannels() {
        val content = playerService.getContent()
        // With no stored content there are no channels to clear, so nothing is saved.
        if (content == null) {
            return
        }

        content.channels.clear()
        playerService.saveContent(content)
    }

    private fun emptyContentSubDirectory(subDirectory: String) {
        // The argument begins with a slash and is appended directly, e.g. "/slides" gives
        // contentDirectory + "/slides".
        val path = contentDirectory + subDirectory

        Logger.info(LogConstants.BackendEraseContent, "Removing all files in contentSubDirectory: $subDirectory")

        FileService.ensureDir(path)
        val entries = FileService.readDir(path)
        // Only the directory's entries are removed; the directory itself stays in place.
        for (entry in entries) {
            Logger.info(LogConstants.BackendEraseContent, "Removing entry: $entry")

            FileService.remove("$path/$entry")
        }
    }

    private fun removeUsageFiles() {
        val usageMediaLibraryItemsPath = contentDirectory + "/" + FileNameConstants.usageMediaLibraryItems
        val usageOnDemandMediaLibraryItemsPath = contentDirectory + "/" + FileNameConstants.usageOnDemandMediaLibraryItems
        val usageSlidesPath = contentDirectory + "/" + FileNameConstants.usageSlides

        Logger.info(LogConstants.BackendEraseContent, "Removing $usageMediaLibraryItemsPath")
        FileService.remove(usageMediaLibraryItemsPath)

        Logger.info(LogConstants.BackendEraseContent, "Removing $usageOnDemandMediaLibraryItemsPath")
        FileService.remove(usageOnDemandMediaLibraryItemsPath)

        Logger.info(LogConstants.BackendEraseContent, "Removing $usageSlidesPath")
        FileService.remove(usageSlidesPath)
    }

    private fun clearWishIds() {
        // If no configuration file can be read, the step ends silently without logging.
        val configuration = playerService.getConfigurationFromFile() ?: return

        Logger.info(LogConstants.BackendEraseContent,
            "Clearing configurationVersionWishId and contentVersionWishId in player.json")

        configuration.configurationVersionWishId = null
        configuration.contentVersionWishId = null

        playerService.saveConfiguration(configuration)
    }
}
