/*
 * Handles an erase-content action by starting the scheduler's EraseContent job.
 */
package com.elrino.view.services.messaging.platform.deviceActions.handler

import com.elrino.view.Logger
import com.elrino.view.ViewApplication
import com.elrino.view.constants.LogConstants
import com.elrino.view.services.messaging.MessagingPlatformMessageAction
import com.elrino.view.services.messaging.platform.deviceActions.IPlatformDeviceActionHandler
import com.elrino.view.taskScheduler.TaskSchedulerTasks

class EraseContentHandler : IPlatformDeviceActionHandler {
    override fun handle(message: MessagingPlatformMessageAction) {
        Logger.info(LogConstants.BackendMessagingPlatformHandler, "Erase Content requested")
        // Neither the payload nor the id is read, so repeated messages simply fire the job again
        // each time.
        ViewApplication.taskScheduler.fireJob(TaskSchedulerTasks.EraseContent)
    }
}
