/*
 * A no-argument function object that clears the application task scheduler's callbacks registered
 * under the DataSourceExecution task.
 */
package com.elrino.view.services

import com.elrino.view.ViewApplication
import com.elrino.view.taskScheduler.TaskSchedulerTasks

internal object ContentServiceExecuteUpdateClearCallbacks : () -> Unit {
    override fun invoke() {
        ViewApplication.taskScheduler.clearCallbacks(TaskSchedulerTasks.DataSourceExecution)
    }
}
