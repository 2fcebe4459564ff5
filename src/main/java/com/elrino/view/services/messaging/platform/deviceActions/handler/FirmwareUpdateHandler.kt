/*
 * Handles a firmware-update action by starting the scheduler's FirmwareUpdate job.
 */
package com.elrino.view.services.messaging.platform.deviceActions.handler

import com.elrino.view.ViewApplication
import com.elrino.view.services.messaging.MessagingPlatformMessageAction
import com.elrino.view.services.messaging.platform.deviceActions.IPlatformDeviceActionHandler
import com.elrino.view.taskScheduler.TaskSchedulerTasks

class FirmwareUpdateHandler : IPlatformDeviceActionHandler {
    override fun handle(message: MessagingPlatformMessageAction) {
        // The payload is passed through unchanged as the third argument, with null as the second.
        // Unlike its sibling handlers, this one writes no log line.
        ViewApplication.taskScheduler.fireJob(TaskSchedulerTasks.FirmwareUpdate, null, message.data)
    }
}
