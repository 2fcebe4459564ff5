/*
 * Frees disk space by deleting content files that usage tracking no longer needs. execute first
 * loads disk state from SystemService into diskFull. It then runs three passes in order: media
 * library items and slides, both read from JSON usage files in the content directory, and
 * on-demand items, read from a state manager. When the disk is almost full, each JSON pass deletes
 * only the oldest orphaned entries, up to one batch, and sets diskFullMoreToDelete so execute can
 * schedule another CleanUpContent job. Otherwise every orphaned entry goes, and each JSON pass
 * writes its pruned list back.
 */
package com.elrino.view.services

import com.elrino.view.Logger
import com.elrino.view.ViewApplication
import com.elrino.view.constants.FileNameConstants
import com.elrino.view.constants.LogConstants
import com.elrino.view.constants.TimeAndNumberConstants
import com.elrino.view.helpers.StringHelper
import com.elrino.view.models.usage.UsageMediaLibraryItem
import com.elrino.view.models.usage.UsageOnDemandMediaLibraryItem
import com.elrino.view.models.usage.UsageSlide
import com.elrino.view.services.base.CleanUpService
import com.elrino.view.taskScheduler.TaskSchedulerTasks
import com.google.gson.reflect.TypeToken
import java.time.LocalDateTime
import kotlinx.coroutines.runBlocking
import unnamed.UsageOnDemandMediaLibraryItemsManager
import unnamed.getMainJsonBuilder

class CleanUpContentService: CleanUpService() {
    var systemService = SystemService()
    var contentDirectory = ViewApplication.device.directories.content

    /**
     * Starts true, so if storage data is unavailable the passes run in batch mode, deleting the
     * oldest orphans first.
     */
    var diskFull = true
    /**
     * Set by either JSON pass when its orphaned entries exceed one batch, and read by execute only
     * after all passes have run.
     */
    var diskFullMoreToDelete = false

    fun execute() {
        Logger.simple("Cleaning content (if needed)")

        // Get storage capacity / free space
        val storage = systemService.storageDiskFull

        // diskFull is updated only when both values are present; otherwise it keeps its current
        // value.
        if (storage != null && storage.disk1AlmostFull != null) {
            diskFull = storage.disk1AlmostFull!!
            Logger.info(LogConstants.BackendCleanUpContent, "Free disk space is ${StringHelper.fileSizeToString(storage.disk1Free)} of total ${StringHelper.fileSizeToString(storage.disk1Capacity)}")

            if (storage.disk1AlmostFull == true) {
                Logger.info(LogConstants.BackendCleanUpContent, "Free disk space is below ${TimeAndNumberConstants.contentCleanUpDiskMinimumFreeSpacePercentage}% so forcing clean up of orphaned items now.")
            }
            else {
                Logger.info(LogConstants.BackendCleanUpContent, "Free disk space is above ${TimeAndNumberConstants.contentCleanUpDiskMinimumFreeSpacePercentage}% so following expiration settings.")
            }}

        // Order matters: these passes read diskFull, so it must be set above first.
        mediaLibraryItems()
        onDemandMediaLibraryItems()
        slides()

        if (diskFullMoreToDelete) {
            // If there is more deletion possible because the disk is still full, trigger this service again
            val storageAfterCleanUp = systemService.storageDiskFull
            if (storageAfterCleanUp != null && storageAfterCleanUp.disk1AlmostFull == true) {
                Logger.info(LogConstants.BackendCleanUpContent, "Schedule job for new content clean up because disk is still full but there is more to delete.")
                ViewApplication.taskScheduler.fireJob(TaskSchedulerTasks.CleanUpContent)
            }}
        else {
            // Reached only when no pass hit the batch limit, so everything eligible was already
            // deleted in this run.
            if (diskFull) {
                Logger.warn(LogConstants.BackendCleanUpContent, "Disk still full, but nothing to delete (anymore).")
            }
        }
    }

    /**
     * Returns the result of writeJSON, or false when the usage file does not exist; execute
     * ignores the value.
     */
    private fun mediaLibraryItems(): Boolean {

        // Get the file with content tracking usage data
        if (FileService.pathExists(contentDirectory + "/" + FileNameConstants.usageMediaLibraryItems)) {
            val mediaLibraryItems: ArrayList<UsageMediaLibraryItem> =
                FileService.readFile(contentDirectory + "/" + FileNameConstants.usageMediaLibraryItems)?.let {
                    val type = object : TypeToken<ArrayList<UsageMediaLibraryItem>>() {}.type
                    getMainJsonBuilder().fromJson<ArrayList<UsageMediaLibraryItem>>(it, type)
                }!!

            val removed: List<UsageMediaLibraryItem>

            // No disk space left! Remove older orphaned media library items so there is always enough disk space to work with
            if (diskFull) {
                val items = mediaLibraryItems.filter { it.orphaned }.toMutableList()
                // Sorted ascending by orphanedSince, so the oldest orphans come first and are
                // deleted first.
                if (items.size > 1) { items.sortBy { it.orphanedSince } }
                removed =
                    if (items.size > TimeAndNumberConstants.contentCleanUpDiskCleanUpBatchAmount) {
                        diskFullMoreToDelete = true
                        // The range excludes its end, so a batch holds
                        // contentCleanUpDiskCleanUpBatchAmount items. For example, an amount
                        // of 10 deletes 10 items per run.
                        items.slice(0 until TimeAndNumberConstants.contentCleanUpDiskCleanUpBatchAmount)
                    } else { items }
                Logger.info(LogConstants.BackendCleanUpContent, "Disk almost full. Deleting ${removed.size} oldest orphaned media library item(s).")
            }
            else {
                // There is enough disk space, all orphaned items are removed
                removed = mediaLibraryItems.filter { it.orphaned }}

            if (removed.size > 0) {
                Logger.info(LogConstants.BackendCleanUpContent, "Going to remove ${removed.size} orphaned media library item(s)")

                for (item in removed) {
                    // The entry is dropped from the list that is saved below, so the usage file
                    // stops tracking the deleted file.
                    mediaLibraryItems.removeAt(mediaLibraryItems.indexOf(item))
                    Logger.simple("- Removing media library item ${item.mediaLibraryItem}")
                    FileService.remove(item.locationDisk) // Remove file
                }
            }

            // Save file with content tracking usage data
            return FileService.writeJSON(contentDirectory + "/" + FileNameConstants.usageMediaLibraryItems, mediaLibraryItems)
        }
        return false
    }

    /**
     * Runs inside runBlocking, so the caller waits until the pass ends. This pass ignores diskFull
     * and uses only the expiration period.
     */
    private fun onDemandMediaLibraryItems() = runBlocking {
        // Remove on demand media library items already used if an item still exists but has not been used for longer than the expiration period
        val expirationDate = (LocalDateTime.now().minus(TimeAndNumberConstants.contentCleanUpOrphanedExpirationMediaLibraryItems))
        // Any failure reading the state gives an empty list, so nothing is removed.
        val mediaLibraryItems = try { UsageOnDemandMediaLibraryItemsManager.getState() } catch (e: Exception) { listOf<UsageOnDemandMediaLibraryItem>() }
        // Entries with no lastUsed are never removed. Example: with a 30-day period, an item last
        // used 31 days ago is removed, but one used 29 days ago is kept.
        val removed = mediaLibraryItems.filter { it.lastUsed != null && it.lastUsed!!.isBefore(expirationDate)}

        if (removed.isNotEmpty()) {
            for (item in removed) {
                // The file is deleted only if it exists, but the manager entry is removed either
                // way, so items whose files are already gone still leave tracking.
                if (FileService.pathExists(item.locationDisk)) {
                    Logger.simple("- Removing on demand media library item ${item.mediaLibraryItem}")
                    FileService.remove(item.locationDisk)
                }
                UsageOnDemandMediaLibraryItemsManager.remove(item.mediaLibraryItem)
            }
        }
    }

    /**
     * Follows the same rules as mediaLibraryItems, using the slide usage file instead.
     */
    fun slides(): Boolean {

        // Get the file with slide usage data
        if (FileService.pathExists(contentDirectory + "/" + FileNameConstants.usageSlides)) {
            val slides: ArrayList<UsageSlide> = FileService.readFile(contentDirectory + "/" + FileNameConstants.usageSlides)?.let {
                val type = object : TypeToken<ArrayList<UsageSlide>>() {}.type
                getMainJsonBuilder().fromJson<ArrayList<UsageSlide>>(it, type)
            }!!

            val removed: List<UsageSlide>

            // No disk space left! Remove older orphaned slide so there is always enough disk space to work with
            if (diskFull) {
                val items = slides.filter { it.orphaned }.toMutableList()
                if (items.size > 1) { items.sortBy { it.orphanedSince } }
                removed =
                    if (items.size > TimeAndNumberConstants.contentCleanUpDiskCleanUpBatchAmount) {
                        // Shares the flag with the media library pass, so a full batch in either
                        // pass can trigger a rerun.
                        diskFullMoreToDelete = true
                        items.slice(0 until TimeAndNumberConstants.contentCleanUpDiskCleanUpBatchAmount)
                    } else { items }
                Logger.info(LogConstants.BackendCleanUpContent, "Disk almost full. Deleting ${removed.size} oldest orphaned slide(s).")
            }
            else {
                // There is enough disk space, all orphaned slides are removed
                removed = slides.filter { it.orphaned }}

            if (removed.isNotEmpty()) {
                Logger.info(LogConstants.BackendCleanUpContent, "Going to remove ${removed.size} orphaned slide(s)")

                for (slide in removed) {
                    slides.removeAt(slides.indexOf(slide))
                    // The name may be null, so only versionId is logged in that case.
                    if (slide.slide.name != null) {
                        Logger.simple("- Removing slide ${slide.slide.versionId} (${slide.slide.name})")
                    }
                    else {
                        Logger.simple("- Removing slide ${slide.slide.versionId}")
                    }
                    FileService.remove(slide.locationDisk)
                }
            }

            // Save file with content tracking usage data
            return FileService.writeJSON(contentDirectory + "/" + FileNameConstants.usageSlides, slides)
        }
        return false
    }

}
