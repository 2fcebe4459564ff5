/*
 * Runs data-source resource clean-up by creating a new CleanUpDataSourceResourcesService on every
 * fire, whatever the fire time or data.
 */
package com.elrino.view.taskScheduler.tasks

import com.elrino.view.services.CleanUpDataSourceResourcesService
import com.elrino.view.taskScheduler.ITask

import java.time.LocalDateTime

class CleanUpDataSourceResourcesTask : ITask<Void?> {
    override fun execute(fireDate: LocalDateTime, data: Void?) {
        CleanUpDataSourceResourcesService().execute()
    }
}
