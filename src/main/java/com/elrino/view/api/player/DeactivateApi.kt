/*
 * Fires the Deactivate scheduler job and then replies with a fixed text message whose content does
 * not depend on the job's outcome.
 */
package com.elrino.view.api.player

import com.elrino.view.ViewApplication
import com.elrino.view.helpers.ApiHelper
import com.elrino.view.taskScheduler.TaskSchedulerTasks
import io.javalin.http.Context

object DeactivateApi {
    fun deactivate(context: Context) {
        ViewApplication.taskScheduler.fireJob(TaskSchedulerTasks.Deactivate)

        ApiHelper.newFixedLengthResponse(context, "Deactivating and than rebooting")
    }
}
