/*
 * Deletes the device's content directory entry by entry, then deactivates the device and restarts
 * it through DeviceHelpers.restartBoth. Each step is logged as a warning.
 */
package com.elrino.view.taskScheduler.tasks

import com.elrino.view.DeviceHelpers
import com.elrino.view.Logger
import com.elrino.view.ViewApplication
import com.elrino.view.constants.LogConstants
import com.elrino.view.services.FileService
import com.elrino.view.taskScheduler.ITask

import java.time.LocalDateTime

class DeactivateTask : ITask<Void?> {

    /**
     * Resolved once at construction, so the directory stays fixed for this task instance's
     * lifetime.
     */
    val contentDirectory = ViewApplication.device.directories.content

    override fun execute(fireDate: LocalDateTime, data: Void?) {
        Logger.warn(LogConstants.BackendSystem, "Going to deactivate")

        for (fileName in FileService.readDir(contentDirectory)) {
            val url = "$contentDirectory/$fileName"

            Logger.warn(LogConstants.BackendSystem, "- Deleting $url")

            // A failed delete is logged and skipped, so one file that can't be removed does not
            // stop deactivation and restart.
            try {
                FileService.remove(url)
            } catch (ignored: Exception) {
                Logger.error(LogConstants.BackendSystem, "Failed to delete $url", null)
            }
        }

        Logger.warn(LogConstants.BackendSystem, "Deactivating completed, restarting now")
        ViewApplication.device.deactivate()

        DeviceHelpers.restartBoth()
    }
}
