/*
 * Passes each fire time and the optional startup flag to a new ContentService. ContentTaskData is
 * nested, not inner, so it needs no task instance.
 */
package com.elrino.view.taskScheduler.tasks

import com.elrino.view.services.ContentService
import com.elrino.view.taskScheduler.ITask

import java.time.LocalDateTime

class ContentTask : ITask<ContentTask.ContentTaskData> {
    override fun execute(fireDate: LocalDateTime, data: ContentTaskData?) {
        ContentService().execute(fireDate, data)
    }


    class ContentTaskData(val startup: Boolean);
}
