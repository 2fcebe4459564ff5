/*
 * Contract for every scheduled task: runs with a fire time and optional typed data.
 */
package com.elrino.view.taskScheduler

import java.time.LocalDateTime

interface ITask<in T> {
    fun execute(fireDate: LocalDateTime, data: T? = null)
}
