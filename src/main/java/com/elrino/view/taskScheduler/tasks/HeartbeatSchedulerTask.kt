/*
 * Fires the Heartbeat job at once and re-arms this scheduler job after
 * HEARTBEAT_INTERVAL_IN_MILLISECONDS, so each run queues the next and heartbeats keep repeating.
 */
package com.elrino.view.taskScheduler.tasks

import com.elrino.view.ViewApplication
import com.elrino.view.taskScheduler.ITask
import com.elrino.view.taskScheduler.TaskSchedulerTasks

import java.time.LocalDateTime

class HeartbeatSchedulerTask() : ITask<Void?> {
    override fun execute(fireDate: LocalDateTime, data: Void?): Unit {
        try {
            ViewApplication.taskScheduler.fireJob(TaskSchedulerTasks.Heartbeat)
            ViewApplication.taskScheduler.fireJob(TaskSchedulerTasks.HeartbeatScheduler, ViewApplication.taskScheduler.HEARTBEAT_INTERVAL_IN_MILLISECONDS.toLong())
        } catch (error: Exception) {
            // The next run is scheduled even when firing fails, so one error does not end the
            // cycle; the error is then rethrown to the scheduler.
            ViewApplication.taskScheduler.fireJob(TaskSchedulerTasks.HeartbeatScheduler, ViewApplication.taskScheduler.HEARTBEAT_INTERVAL_IN_MILLISECONDS.toLong())
            throw error
        }
    }
}
