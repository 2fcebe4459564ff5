/*
 * Runs content clean-up by creating a new CleanUpContentService on every fire, whatever the fire
 * time or data.
 */
package com.elrino.view.taskScheduler.tasks

import com.elrino.view.services.CleanUpContentService
import com.elrino.view.taskScheduler.ITask

import java.time.LocalDateTime

class CleanUpContentTask : ITask<Void?> {
    override fun execute(fireDate: LocalDateTime, data: Void?) {
        CleanUpContentService().execute()
    }
}
