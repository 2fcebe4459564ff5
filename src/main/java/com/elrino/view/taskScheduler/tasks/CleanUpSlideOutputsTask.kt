/*
 * Runs slide-output clean-up by creating a new CleanUpSlideOutputsService on every fire, whatever
 * the fire time or data.
 */
package com.elrino.view.taskScheduler.tasks

import com.elrino.view.services.CleanUpSlideOutputsService
import com.elrino.view.taskScheduler.ITask

import java.time.LocalDateTime

class CleanUpSlideOutputsTask : ITask<Void?> {
    override fun execute(fireDate: LocalDateTime, data: Void?) {
        CleanUpSlideOutputsService().execute()
    }
}
