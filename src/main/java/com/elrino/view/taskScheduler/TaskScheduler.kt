/*
 * Registers one job per TaskSchedulerTasks value and runs fired jobs through a shared queue, which
 * is drained by a fixed pool of processor slots. fireJob or a recurrence rule stores the run's
 * data and callbacks on the task's TaskSchedulerTask and then triggers its Job, whose jobFunction
 * enqueues at most one QueuedItem per task and calls processQueue. processQueue starts the first
 * queued item whose task is not running and whose blocking set has no running member, runs it on
 * the calling thread, then repeats. execute runs the task body only while a frontend client is
 * connected, notifies callbacks, and clears data and callbacks only if no newer fire replaced them
 * meanwhile. init registers every job and starts the System rule; startAndScheduleJobs must be
 * called once to add the remaining rules.
 */
package com.elrino.view.taskScheduler

import com.elrino.view.ConfigurationManager
import com.elrino.view.Logger
import com.elrino.view.ViewApplication
import com.elrino.view.constants.LogConstants
import com.elrino.view.helpers.NumberHelper
import com.elrino.view.helpers.StringHelper
import com.elrino.view.taskScheduler.tasks.ApplicationUpdateTask
import com.elrino.view.taskScheduler.tasks.CleanUpClientsTask
import com.elrino.view.taskScheduler.tasks.CleanUpContentTask
import com.elrino.view.taskScheduler.tasks.CleanUpDataSourceResourcesTask
import com.elrino.view.taskScheduler.tasks.CleanUpSlideOutputsTask
import com.elrino.view.taskScheduler.tasks.ContentTask
import com.elrino.view.taskScheduler.tasks.DataSourceExecutionTask
import com.elrino.view.taskScheduler.tasks.DeactivateTask
import com.elrino.view.taskScheduler.tasks.EraseContentTask
import com.elrino.view.taskScheduler.tasks.FirmwareUpdateTask
import com.elrino.view.taskScheduler.tasks.HeartbeatSchedulerTask
import com.elrino.view.taskScheduler.tasks.HeartbeatTask
import com.elrino.view.taskScheduler.tasks.SystemTask
import com.google.gson.reflect.TypeToken
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.ArrayList
import java.util.Collections
import java.util.EnumMap
import java.util.Timer
import java.util.TimerTask
import unnamed.concat
import unnamed.mainJsonBuilder
import unnamed.toJson

class TaskScheduler {
    /**
     * Set to a random value in startAndScheduleJobs; in this class it is only read by that
     * method's log message.
     */
    var HEARTBEAT_INTERVAL_IN_MILLISECONDS = 0
    /**
     * One entry per task registered by createJob, holding its Job, its body and the data and
     * callbacks for the next run.
     */
    var tasks = EnumMap<TaskSchedulerTasks, TaskSchedulerTask>(
        TaskSchedulerTasks::class.java
    )

    /**
     * For each task, the tasks that must not be running when it starts, built in init; within each
     * group the relation is symmetric.
     */
    var blockingParallelTasks = EnumMap<TaskSchedulerTasks, ArrayList<TaskSchedulerTasks>>(
        TaskSchedulerTasks::class.java
    )


    /**
     * Guards startAndScheduleJobs so recurrence rules are added only once.
     */
    var startAndScheduleJobsDone = false

    /**
     * Whether the previous execute saw a connected frontend; used to log the disconnect once and
     * to reset SystemTask on reconnect.
     */
    var frontendAvailable = true

    /**
     * Processor slots; their count bounds how many tasks run at once, and processQueue reads their
     * running and task fields.
     */
    var processors: MutableList<Processor> = Collections.synchronizedList(ArrayList())
    /**
     * Pending runs, at most one per task; always read and changed inside synchronized(queue).
     */
    var queue: MutableList<QueuedItem> = Collections.synchronizedList(ArrayList())

    fun startAndScheduleJobs() {
        if(startAndScheduleJobsDone) return
        startAndScheduleJobsDone = true

        // Picks an interval from 540000 to 840000 ms, which is 9 to 14 minutes.
        HEARTBEAT_INTERVAL_IN_MILLISECONDS = NumberHelper.randomBetween(9 * 60000, 14 * 60000);

        Logger.verbose(LogConstants.BackendTasks, "Scheduling Heartbeat with rule of every ${StringHelper.millisecondsToMMss(
            HEARTBEAT_INTERVAL_IN_MILLISECONDS)} minutes")

        // DataSourceExecution recurs every minute, and the four clean-up tasks every 30 minutes.
        scheduleJobRecurrenceRule(TaskSchedulerTasks.DataSourceExecution, 1)
        scheduleJobRecurrenceRule(TaskSchedulerTasks.CleanUpContent, 30)
        scheduleJobRecurrenceRule(TaskSchedulerTasks.CleanUpClients, 30)
        scheduleJobRecurrenceRule(TaskSchedulerTasks.CleanUpDataSourceResources, 30)
        scheduleJobRecurrenceRule(TaskSchedulerTasks.CleanUpSlideOutputs, 30)

        // After 5 s, plus fireJob's own 500 ms, each recurring job runs once, along with
        // HeartbeatScheduler and a Content run carrying ContentTaskData(true).
        Timer().schedule(object : TimerTask() {
            override fun run() {
                fireJob(TaskSchedulerTasks.HeartbeatScheduler)
                fireJob(TaskSchedulerTasks.Content, data = ContentTask.ContentTaskData(true))
                fireJob(TaskSchedulerTasks.DataSourceExecution)
                fireJob(TaskSchedulerTasks.CleanUpContent)
                fireJob(TaskSchedulerTasks.CleanUpClients)
                fireJob(TaskSchedulerTasks.CleanUpDataSourceResources)
                fireJob(TaskSchedulerTasks.CleanUpSlideOutputs)
            }
        }, 5000)
    }

    init {
        // These parallel blocking rules are only created in an ADDITIVE way
        val addBlockingParallelTasks = { tasks: ArrayList<TaskSchedulerTasks> ->
            tasks.forEach { task ->
                if(!blockingParallelTasks.containsKey(task)) {
                    // A task gets an empty list the first time it appears in any group.
                    blockingParallelTasks[task] = ArrayList()
                }

                val others = tasks.filter { it !== task }
                // Content is in both groups, so its entry ends up with the other four of the first
                // group plus the other four of the second.
                blockingParallelTasks[task] = blockingParallelTasks[task]!!.concat(others)
            }
        }

        // Heartbeat, content, updates and deactivation never start while another of them runs.
        addBlockingParallelTasks(arrayListOf(
            TaskSchedulerTasks.Heartbeat,
            TaskSchedulerTasks.Content,
            TaskSchedulerTasks.ApplicationUpdate,
            TaskSchedulerTasks.FirmwareUpdate,
            TaskSchedulerTasks.Deactivate,
        ))

        // Content, data source execution and these clean-ups exclude each other; CleanUpClients is
        // in no group, so only a running CleanUpClients holds it back.
        addBlockingParallelTasks(arrayListOf(
            TaskSchedulerTasks.Content,
            TaskSchedulerTasks.DataSourceExecution,
            TaskSchedulerTasks.CleanUpContent,
            TaskSchedulerTasks.CleanUpDataSourceResources,
            TaskSchedulerTasks.CleanUpSlideOutputs,
        ))

        // Tasks with no group, such as this one, get a null parallelForbiddenTasks and are blocked
        // only by their own running instance.
        createJob(TaskSchedulerTasks.HeartbeatScheduler) { fireDate, _ ->
            HeartbeatSchedulerTask().execute(fireDate)
        }

        createJob(TaskSchedulerTasks.Heartbeat) { fireDate, _ ->
            HeartbeatTask().execute(fireDate)
        }
        // The untyped fire data is converted to JSON and read back as ContentTaskData, so any
        // object with a matching JSON shape is accepted.
        createJob(TaskSchedulerTasks.Content) { fireDate, data ->
            ContentTask().execute(
                fireDate,
                if(data != null) mainJsonBuilder.fromJson(data.toJson(), object: TypeToken<ContentTask.ContentTaskData>() {}.type) else null
            )
        }
        createJob(TaskSchedulerTasks.ApplicationUpdate) { fireDate, data ->
            ApplicationUpdateTask().execute(
                fireDate,
                if(data != null) mainJsonBuilder.fromJson(data.toJson(), object: TypeToken<ApplicationUpdateTask.Data>() {}.type) else null
            )
        }
        createJob(TaskSchedulerTasks.FirmwareUpdate) { fireDate, data ->
            FirmwareUpdateTask().execute(
                fireDate,
                if(data != null) mainJsonBuilder.fromJson(data.toJson(), object: TypeToken<FirmwareUpdateTask.Data>() {}.type) else null
            )
        }
        // Each System run fans out four SystemInterval runs at 0, 15, 30 and 45 s (each plus 500
        // ms), so with the one-minute rule SystemTask runs about every 15 s.
        createJob(TaskSchedulerTasks.System) { _, _ ->
            fireJob(TaskSchedulerTasks.SystemInterval, 0)
            fireJob(TaskSchedulerTasks.SystemInterval, 15000)
            fireJob(TaskSchedulerTasks.SystemInterval, 30000)
            fireJob(TaskSchedulerTasks.SystemInterval, 45000)
        }

        createJob(TaskSchedulerTasks.SystemInterval) { fireDate, _ ->
            SystemTask().execute(fireDate)
        }

        createJob(TaskSchedulerTasks.DataSourceExecution) { fireDate, data ->
            DataSourceExecutionTask().execute(
                fireDate,
                if(data != null) mainJsonBuilder.fromJson(data.toJson(), object: TypeToken<DataSourceExecutionTask.Data>() {}.type) else null
            )
        }
        createJob(TaskSchedulerTasks.EraseContent) { fireDate, _ ->
            EraseContentTask().execute(fireDate)
        }
        createJob(TaskSchedulerTasks.CleanUpContent) { fireDate, _ ->
            CleanUpContentTask().execute(fireDate)
        }
        createJob(TaskSchedulerTasks.CleanUpClients) { fireDate, _ ->
            CleanUpClientsTask().execute(fireDate)
        }
        createJob(TaskSchedulerTasks.CleanUpDataSourceResources) { fireDate, _ ->
            CleanUpDataSourceResourcesTask().execute(fireDate)
        }
        createJob(TaskSchedulerTasks.CleanUpSlideOutputs) { fireDate, _ ->
            CleanUpSlideOutputsTask().execute(fireDate)
        }
        createJob(TaskSchedulerTasks.Deactivate) { fireDate, _ ->
            DeactivateTask().execute(fireDate)
        }

        // 15 s after construction System fires once; 5 s later its one-minute rule starts.
        Timer().schedule(object : TimerTask() {
            override fun run() {
                fireJob(TaskSchedulerTasks.System)

                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        scheduleJobRecurrenceRule(TaskSchedulerTasks.System, 1)
                    }
                }, 5000)
            }
        }, 15000)

        // ConfigurationManager.value must already be loaded; with an amount of 0 no processor
        // exists and processQueue never starts anything.
        ConfigurationManager.value!!.taskSchedulerProcessorAmount.apply {
            for (i in 0 until this) {
                processors.add(Processor(false, Thread(), null))
            }
        }
    }

    /**
     * create a job / task that is scheduled/registered
     */
    private fun createJob(task: TaskSchedulerTasks, execution: (fireDate: LocalDateTime, data: Any?) -> Unit) {
        // Registering the same task twice throws, which keeps the tasks map one-to-one with jobs.
        if(tasks.containsKey(task)) {
            throw Error("Task $task already added")
        }

        // System and SystemInterval fire every 15 s, so their per-run logs are suppressed.
        val suppressExecutionLogs = listOf(
            TaskSchedulerTasks.System,
            TaskSchedulerTasks.SystemInterval,
        )

        // Called by the Job at fire time; if the task already waits in the queue this firing is
        // dropped, though data and callbacks set by fireJob are still read when the waiting item
        // runs.
        val jobFunction = { fireDate: LocalDateTime ->
            var process = false
            synchronized(queue) {
                // Only queued items count here; a task that is currently running has left the
                // queue and can be queued again.
                if(queue.none { it.task == task }) {
                    queue.add(
                        QueuedItem(
                            task = task,
                            parallelForbiddenTasks = blockingParallelTasks[task],
                            execution = { processorId: Int -> execute(processorId, fireDate, task) }
                        )
                    )
                    // processQueue is called outside the lock so the task body never runs while
                    // the queue is locked.
                    process = true
                }
            }

            if(process) { processQueue() }
        }

        tasks[task] = TaskSchedulerTask(
            job = Job(task, jobFunction),
            execution = execution,
            suppressExecutionLogs = suppressExecutionLogs.contains(task),
        )
    }

    /**
     * register a rule
     */
    fun scheduleJobRecurrenceRule(task: TaskSchedulerTasks, intervalMinutes: Int) {
        Logger.verbose(LogConstants.BackendTasks, "Scheduling $task with rule of every $intervalMinutes minutes")
        // Throws a NullPointerException for a task that createJob did not register.
        tasks[task]!!.job.schedule(intervalMinutes)
    }

    fun fireJob(task: TaskSchedulerTasks, delay: Long? = null, data: Any? = null, callbacks: TaskSchedulerFireJobCallbacks? = null) {
        // Adds 500 ms to any delay, with 500 ms when delay is null; for example, a delay of 15000
        // gives a start 15500 ms from now.
        val time = (if(delay !== null) delay.toLong() + 500 else 500).toLong()
        val executeStartTime = LocalDateTime.now().plus(time, ChronoUnit.MILLIS)

        // Overwrites data and callbacks from any earlier fire not yet run, so the latest fire wins
        // and passing null clears them.
        tasks[task]!!.data = data
        tasks[task]!!.callbacks = callbacks

        if(!tasks[task]!!.suppressExecutionLogs) {
            Logger.verbose(
                LogConstants.BackendTasks,
                "$task added to queue to run " + executeStartTime.format(
                    DateTimeFormatter.ofPattern(
                        "yyyy-MM-dd HH:mm:ss.SSS"
                    )
                ) + if(tasks[task]!!.data !== null) " with data" else ""
            );
        }

        // The logged start time is the same one passed to the Job.
        tasks[task]!!.job.runOnDate(executeStartTime)
    }

    fun clearCallbacks(task: TaskSchedulerTasks) {
        // callbacks are also cleared at the end of execute, this clears them earlier
        tasks[task]!!.callbacks = null
    }

    /**
     * Starts at most one item per call and calls itself after that item finishes, so one thread
     * keeps draining the queue while items can start.
     */
    private fun processQueue() {
        var found: QueuedItem? = null
        var processorIndex: Int? = null

        synchronized(queue) {
            for(i in 0 until queue.size) {
                // The free slot is looked up again for each item; with none free, nothing more can
                // start.
                processorIndex = processors.indexOfFirst { !it.running }
                if(processorIndex!! < 0) break

                val currentlyRunningTasks = processors.filter { it.running }.map { it.task }
                val queuedItem = queue[i]

                // A task never runs on two processors at once; a blocked item is skipped and later
                // items are still checked.
                if(currentlyRunningTasks.indexOf(queuedItem.task) < 0) {
                    if(queuedItem.parallelForbiddenTasks.isNullOrEmpty() || queuedItem.parallelForbiddenTasks!!.none { currentlyRunningTasks.indexOf(it) >= 0 }) {
                        // Removing and then breaking at once means the index shift never affects
                        // the loop.
                        queue.removeAt(i)
                        found = queuedItem
                        // The slot is claimed inside the lock so a concurrent processQueue cannot
                        // pick it too.
                        processors[processorIndex!!].running = true
                        processors[processorIndex!!].task = queuedItem.task
                        break
                    }
                }
            }
        }

        if(found != null) {
            val processor = processors[processorIndex!!]

            try {
                // Processor ids passed to the body are 1-based, for logging.
                found!!.execution(processorIndex!! + 1)
                // The slot is freed before the recursive call so the same slot can take the next
                // item.
                processor.running = false

                // do it again to check if there are still tasks
                processQueue()
            }
            catch(e: Throwable) {
                // Reached only by throwables that execute does not catch; the slot is freed but
                // the queue is not drained again until the next job fires.
                Logger.error(LogConstants.BackendTasks, "Task ${found!!.task} threw an error", e)
                processor.running = false
            }
        }
    }

    private fun execute(processorId: Int, fireDate: LocalDateTime, task: TaskSchedulerTasks) {
        // Data and callbacks are taken at start so the clean-up below can tell whether a fireJob
        // during the run replaced them.
        val runData = tasks[task]!!.data
        val runCallbacks = tasks[task]!!.callbacks
        try {
            if(!tasks[task]!!.suppressExecutionLogs) {
                Logger.verbose(
                    LogConstants.BackendTasks,
                    ": Processor $processorId, $task: started, was planned for " + fireDate.format(
                        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")
                    )
                )
            }

            notifyCallback(tasks[task]!!, "startExecution")

            // With no connected frontend the body is skipped; execution is null here, and Unit
            // from the body otherwise.
            val execution = if(!ViewApplication.socketServerFrontend.getHasConnectedClient()) {
                if(frontendAvailable) {
                    Logger.info(LogConstants.BackendTasks, "No frontend connected yet, so executing tasks is not possible now")
                }
                frontendAvailable = false
                null
            }
            else {
                // On reconnect after a disconnected period, SystemTask.reset runs before the body.
                if(!frontendAvailable) {
                    SystemTask.reset()
                }

                frontendAvailable = true

                tasks[task]!!.execution(fireDate, runData)
            }

            // Data is cleared only if it is still the object taken at start; data from a newer
            // fire is kept for the next run.
            if(tasks[task]!!.data != null && tasks[task]!!.data === runData){
                Logger.verbose(LogConstants.BackendTasks, "Processor $processorId, $task: clearing data")
                tasks[task]!!.data = null
            }

            notifyCallback(tasks[task]!!, "success", execution)

            if(!tasks[task]!!.suppressExecutionLogs) {
                Logger.verbose(LogConstants.BackendTasks, "Processor $processorId, $task: done")
            }
        } catch(e: Exception) {
            // The catch callback always gets null data.
            notifyCallback(tasks[task]!!, "catch");
            Logger.error(LogConstants.BackendTasks, "Processor $processorId, $task: failed", e);
        }

        // finalize runs after either success or catch.
        notifyCallback(tasks[task]!!, "finalize");

        // Same identity check as for data, so callbacks from a newer fire survive this run.
        if(tasks[task]!!.callbacks != null && tasks[task]!!.callbacks === runCallbacks){
            Logger.verbose(LogConstants.BackendTasks, "Processor $processorId, $task: clearing callbacks")
            tasks[task]!!.callbacks = null
        }
    }

    private fun notifyCallback(task: TaskSchedulerTask, name: String, data: Any? = null) {
        // The callbacks object's class must have a member with this name before the matching
        // optional function is called; unknown names do nothing.
        if(task.callbacks !== null && task.callbacks!!::class.members.any { it.name == name }) {
            when(name) {
                "success" -> task.callbacks!!.success?.invoke(data)
                "startExecution" -> task.callbacks!!.startExecution?.invoke()
                "finalize" -> task.callbacks!!.finalize?.invoke()
                "catch" -> task.callbacks!!.catch?.invoke(data)
            }
        }
    }

    /**
     * Only each task's Job is cancelled; queued items and the one-off Timers from init and
     * startAndScheduleJobs are left as they are.
     */
    fun stopScheduledJobs() {
        tasks.forEach {
            it.value.job.cancel()
        }
    }
}
