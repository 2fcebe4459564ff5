/*
 * Passes the schedule zones in Data, or null when no data is given, to a new
 * DataSourceExecutionService; the fire time is not forwarded. Data is inner, so it needs a task
 * instance.
 */
package com.elrino.view.taskScheduler.tasks

import com.elrino.view.models.player.PlayerScheduleZone
import com.elrino.view.services.DataSourceExecutionService
import com.elrino.view.taskScheduler.ITask

import java.time.LocalDateTime
import java.util.ArrayList

class DataSourceExecutionTask : ITask<DataSourceExecutionTask.Data> {
    override fun execute(fireDate: LocalDateTime, data: Data?) {
        DataSourceExecutionService().execute(data)
    }

    inner class Data(val schedules: ArrayList<PlayerScheduleZone>)
}
