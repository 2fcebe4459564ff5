/*
 * Queue entry: the task kind, the kinds barred from running alongside it, and its execution
 * lambda.
 */
package com.elrino.view.taskScheduler

import java.util.ArrayList

class QueuedItem(var task: TaskSchedulerTasks, var parallelForbiddenTasks: ArrayList<TaskSchedulerTasks>?, var execution: (Int) -> Any?)
