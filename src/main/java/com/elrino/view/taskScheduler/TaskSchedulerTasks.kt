/*
 * Lists the task kinds that Job, Processor and QueuedItem use to identify work. Each constant's
 * IEnumString value equals its own name, so the string form matches the constant exactly.
 */
package com.elrino.view.taskScheduler

import com.elrino.view.helpers.IEnumString

enum class TaskSchedulerTasks(override var value: String) : IEnumString {
    Heartbeat("Heartbeat"),
    HeartbeatScheduler("HeartbeatScheduler"),
    Content("Content"),
    ApplicationUpdate("ApplicationUpdate"),
    FirmwareUpdate("FirmwareUpdate"),
    System("System"),
    SystemInterval("SystemInterval"),
    DataSourceExecution("DataSourceExecution"),
    EraseContent("EraseContent"),
    CleanUpContent("CleanUpContent"),
    CleanUpLogs("CleanUpLogs"),
    CleanUpClients("CleanUpClients"),
    CleanUpDataSourceResources("CleanUpDataSourceResources"),
    CleanUpSlideOutputs("CleanUpSlideOutputs"),
    Deactivate("Deactivate");
}
