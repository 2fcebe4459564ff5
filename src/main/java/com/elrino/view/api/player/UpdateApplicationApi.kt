/*
 * Schedules an application update whose download location is taken from the rest of the request
 * URL.
 */
package com.elrino.view.api.player

import com.elrino.view.Logger
import com.elrino.view.ViewApplication
import com.elrino.view.constants.LogConstants
import com.elrino.view.helpers.ApiHelper
import com.elrino.view.models.applicationVersion.ApplicationVersionType
import com.elrino.view.taskScheduler.TaskSchedulerTasks

import io.javalin.http.Context

object UpdateApplicationApi {
    fun updateApplication(context: Context) {
        val requestUri = context.req.requestURL

        // Takes everything after the literal marker, so for host/system/update-application/a/b.apk
        // the value is "a/b.apk". The marker is 27 characters long.
        val param =
            requestUri.substring(requestUri.indexOf("/system/update-application/") + "/system/update-application/".length)

        // ToDo: Determine the right version type
        val type = ApplicationVersionType.AndroidDeviceApp

        val data = ApplicationUpdateData(type, param)

        // The null second argument matches the other fire calls in these handlers, and the update
        // data goes in the third.
        ViewApplication.taskScheduler.fireJob(TaskSchedulerTasks.ApplicationUpdate, null, data)

        val resultMessage = "Job scheduled for application update: " + data.downloadLocation

        Logger.info(LogConstants.BackendSystem, resultMessage)
        ApiHelper.newFixedLengthResponse(context, resultMessage)
    }

    /**
     * Holds the version type and the download location passed to the scheduled job.
     */
    class ApplicationUpdateData(val type: ApplicationVersionType, val downloadLocation: String)
}
