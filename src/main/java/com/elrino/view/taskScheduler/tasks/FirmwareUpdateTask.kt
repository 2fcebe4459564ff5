/*
 * Blocks the calling thread for 10000 milliseconds on each fire. Data, an inner class, holds a
 * url, hash and size.
 */
package com.elrino.view.taskScheduler.tasks

import com.elrino.view.taskScheduler.ITask

import java.time.LocalDateTime

class FirmwareUpdateTask : ITask<FirmwareUpdateTask.Data> {
    override fun execute(fireDate: LocalDateTime, data: Data?) {
        Thread.sleep(10000)
    }

    inner class Data(val url: String, val hash: String, val size: Int)
}
