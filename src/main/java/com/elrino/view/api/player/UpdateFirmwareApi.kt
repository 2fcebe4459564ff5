/*
 * Schedules a firmware update job for the path given in the URL, logs it and replies with the
 * scheduled path.
 */
package com.elrino.view.api.player

import com.elrino.view.Logger
import com.elrino.view.ViewApplication
import com.elrino.view.constants.LogConstants
import com.elrino.view.helpers.ApiHelper
import com.elrino.view.taskScheduler.TaskSchedulerTasks

import io.javalin.http.Context

object UpdateFirmwareApi {
    fun updateFirmware(context: Context) {
        // A {epkPath} parameter matches a single path segment, so a value with slashes must be
        // encoded to reach this handler.
        val url = context.pathParam("epkPath")
        val data = FirmwareUpdateData(url)
        ViewApplication.taskScheduler.fireJob(TaskSchedulerTasks.FirmwareUpdate, null, data)
        val resultMessage = "Job scheduled for firmware update: " + data.url
        Logger.info(LogConstants.BackendSystem, resultMessage)
        ApiHelper.newFixedLengthResponse(context, resultMessage)
    }

    /**
     * Holds the firmware location handed to the scheduled job.
     */
    class FirmwareUpdateData(val url: String)
}
