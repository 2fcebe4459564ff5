/*
 * Wraps java.util.Timer to hand the current time to a callback, either repeatedly at a fixed rate
 * through schedule or once at a local date-time through runOnDate. The callback gets
 * LocalDateTime.now() at firing, not the planned time. Only the repeating timer is stored, so
 * cancel stops that one; each one-shot timer ends itself after it fires.
 */
package com.elrino.view.taskScheduler

import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Date
import java.util.Timer
import java.util.TimerTask

class Job(val task: TaskSchedulerTasks?, private val callback: (LocalDateTime) -> Unit) {

    private var timer: Timer? = null

    fun schedule(intervalMinutes: Int) {
        timer = Timer()

        // Int times Long widens to Long, so 5 minutes gives 300000 ms without Int overflow. The
        // first run also waits one full interval.
        val intervalMilliseconds = intervalMinutes * 60000L

        val timerTask: TimerTask = object : TimerTask() {
            override fun run() {
                val time = LocalDateTime.now()
                callback(time)
            }
        }

        timer!!.scheduleAtFixedRate(timerTask, intervalMilliseconds, intervalMilliseconds)
    }

    fun runOnDate(localDateTime: LocalDateTime) {
        val date = Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant())

        val oneShotTimer = Timer()
        oneShotTimer.schedule(object : TimerTask() {
            override fun run() {
                try {
                    val time = LocalDateTime.now()
                    callback(time)
                } finally {
                    // Cancelling in finally ends the one-shot timer's thread even when the
                    // callback throws.
                    oneShotTimer.cancel()
                }
            }
        }, date)
    }

    fun cancel() {
        timer?.cancel()
    }
}
