/*
 * Holds a worker thread, its running flag and the task kind it is handling.
 */
package com.elrino.view.taskScheduler

class Processor(var running: Boolean, val worker: Thread, var task: TaskSchedulerTasks?)
