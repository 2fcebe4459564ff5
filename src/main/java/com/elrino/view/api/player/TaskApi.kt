/*
 * Turns the taskId path segment into a TaskSchedulerTasks value with the main Gson builder, fires
 * that job immediately on the shared scheduler, then logs it and replies with a timestamped
 * message. Any exception from parsing or scheduling is caught and answered with a fixed failure
 * text.
 */
package com.elrino.view.api.player

import com.elrino.view.Logger
import com.elrino.view.ViewApplication
import com.elrino.view.constants.LogConstants
import com.elrino.view.helpers.ApiHelper
import com.elrino.view.taskScheduler.TaskSchedulerTasks
import com.google.gson.reflect.TypeToken

import io.javalin.http.Context

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

import unnamed.getMainJsonBuilder
import unnamed.toJson

object TaskApi {
    fun postTask(context: Context) {
        val taskId = context.pathParam("taskId");
        try {
            // The raw segment is passed through toJson first so the result can be read back by
            // fromJson with the TypeToken below.
            val taskJson = taskId.toJson()
            val typeToken = object : TypeToken<TaskSchedulerTasks>() {}.type
            val task = getMainJsonBuilder().fromJson<TaskSchedulerTasks>(taskJson, typeToken)
            // ISO_TIME gives a time of day only, for example 14:05:09.123, which prefixes the
            // reply.
            val now = LocalDateTime.now().format(DateTimeFormatter.ISO_TIME)
            ViewApplication.taskScheduler.fireJob(task, null, null)
            val resultMessage  = "Job scheduled for task: $task"
            Logger.info(LogConstants.BackendSystem, resultMessage)
            ApiHelper.newFixedLengthResponse(context, "$now $resultMessage")
        } catch (e: Exception) {
            ApiHelper.newFixedLengthResponse(context, "Task Scheduling failed")
        }
    }
}
