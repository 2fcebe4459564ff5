/*
 * Erases content by creating a new EraseContentService on every fire, whatever the fire time or
 * data.
 */
package com.elrino.view.taskScheduler.tasks

import com.elrino.view.services.EraseContentService
import com.elrino.view.taskScheduler.ITask

import java.time.LocalDateTime

class EraseContentTask : ITask<Void?> {
    override fun execute(fireDate: LocalDateTime, data: Void?) {
        EraseContentService().execute()
    }
}
