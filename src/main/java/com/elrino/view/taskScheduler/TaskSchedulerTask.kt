/*
 * Binds a Job to the work it runs with a fire time and data, plus optional callbacks and a flag
 * that suppresses logs.
 */
package com.elrino.view.taskScheduler

import java.time.LocalDateTime

class TaskSchedulerTask(var job: Job, var execution: (LocalDateTime, Any?) -> Unit, var data: Any? = null, var callbacks: TaskSchedulerFireJobCallbacks? = null, var suppressExecutionLogs: Boolean)
