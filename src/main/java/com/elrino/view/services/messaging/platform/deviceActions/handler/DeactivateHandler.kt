/*
 * Handles a deactivate action by starting the scheduler's Deactivate job.
 */
package com.elrino.view.services.messaging.platform.deviceActions.handler

import com.elrino.view.Logger
import com.elrino.view.ViewApplication
import com.elrino.view.constants.LogConstants
import com.elrino.view.services.messaging.MessagingPlatformMessageAction
import com.elrino.view.services.messaging.platform.deviceActions.IPlatformDeviceActionHandler
import com.elrino.view.taskScheduler.TaskSchedulerTasks

class DeactivateHandler : IPlatformDeviceActionHandler {
    override fun handle(message: MessagingPlatformMessageAction) {
        Logger.info(LogConstants.BackendMessagingPlatformHandler, "Deactivate requested")
        // The action payload and id are ignored, so every deactivate message triggers the same job
        // with no arguments.
        ViewApplication.taskScheduler.fireJob(TaskSchedulerTasks.Deactivate)
    }
}
