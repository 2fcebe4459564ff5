/*
 * Runs client clean-up by creating a new CleanUpClientsService on every fire, whatever the fire
 * time or data.
 */
package com.elrino.view.taskScheduler.tasks

import com.elrino.view.services.CleanUpClientsService
import com.elrino.view.taskScheduler.ITask

import java.time.LocalDateTime

class CleanUpClientsTask : ITask<Void?> {
    override fun execute(fireDate: LocalDateTime, data: Void?) {
        CleanUpClientsService().execute()
    }
}
