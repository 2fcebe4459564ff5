/*
 * Runs a periodic system check that loads the player configuration and state, then in a fixed
 * order watches frontend heartbeats, performs the daily scheduled reboot, drives screen on/off and
 * applies the device volume once. The private steps read the player, service and state fields that
 * execute fills at the start of every run, so they must only be reached through execute. Retry
 * deadlines, the last applied screen mode, the chosen screen channel and the volume flag are kept
 * in the companion object, so they persist from run to run. Changing the screen channel through
 * the companion re-fires this task so the screen is re-evaluated at once.
 */
package com.elrino.view.taskScheduler.tasks

import com.elrino.view.DeviceHelpers
import com.elrino.view.Logger
import com.elrino.view.ViewApplication
import com.elrino.view.constants.LogConstants
import com.elrino.view.constants.TimeAndNumberConstants
import com.elrino.view.models.applicationVersion.ApplicationVersionUpdateMoment
import com.elrino.view.models.device.DeviceProfilePlayerStateScreenOnOffScheduleScreenMode
import com.elrino.view.models.device.DeviceProfileRebootMode
import com.elrino.view.models.player.Player
import com.elrino.view.models.player.PlayerState
import com.elrino.view.models.schedule.ScheduleZoneCurrentPeriod
import com.elrino.view.models.schedule.scheduleZoneCurrentPeriodStateIsInitializedAndHasSchedule
import com.elrino.view.services.PlayerService
import com.elrino.view.services.ScheduleService
import com.elrino.view.services.messaging.MessagingCoreMessageActionType
import com.elrino.view.services.messaging.player.handlers.KeyPressedHandler
import com.elrino.view.taskScheduler.ITask
import com.elrino.view.taskScheduler.TaskSchedulerTasks
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken

import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

import kotlin.math.floor

import unnamed.mainJsonBuilder
import unnamed.toJson

/**
 * Every click this task will verify a few basic tasks
 *  1. Verifying that the frontend still sends heartbeats and restart the player or the frontend if needed
 *  2. System specific tasks which have to be done every click: Screen ON/OFF, VolumeLevel
 *  3. Once daily tasks: reboot checks
 */
class SystemTask : ITask<Void?> {

    /**
     * Filled by execute on each run and read by the reboot, screen and volume steps, which
     * dereference them with !!, so they are null until the first execute.
     */
    private var player: Player? = null
    private var playerService: PlayerService? = null
    private var state: PlayerState? = null

    /**
     * The configuration is reloaded from file on each run, so the reboot moment, volume and
     * profile reflect the file's current contents. A null player state ends the run before any
     * check and also skips the device heartbeat.
     */
    override fun execute(fireDate: LocalDateTime, data: Void?) {
        playerService = PlayerService()
        player = playerService!!.getConfigurationFromFile()
        val playerState = playerService!!.getPlayerState()

        // if state is unknown then backend services are not important yet
        if (playerState == null) {
            Logger.info(LogConstants.BackendSystem, "State unknown, so executing SystemTask is not possible yet")
            return
        }
        state = playerState

        // The device heartbeat is only sent once all checks have returned normally; an exception
        // in any step skips it.
        executeNested()
        ViewApplication.device.heartbeat()
    }

    /**
     * A restart requested by verifyHeartbeatFrontend only ends that method, so reboot, screen and
     * volume checks still run in the same tick.
     */
    private fun executeNested() {
        verifyHeartbeatFrontend()
        reboot()
        screenOnOff()
        volumeLevel()
    }

    /**
     * When the latest connected client differs from the confirmed one, it is logged and recorded
     * as confirmed. Its heartbeat age is then tested against two thresholds: the restart threshold
     * triggers a full device restart, and the frontend threshold restarts only the frontend. Each
     * has a retry deadline one threshold length ahead, so a stale heartbeat does not cause a
     * restart on every tick.
     */
    private fun verifyHeartbeatFrontend() {
        if (ViewApplication.socketServerFrontend.latestConnectedClientHeartbeatConfirmed != null
                && ViewApplication.socketServerFrontend.latestConnectedClientHeartbeatConfirmed!!.id !== ViewApplication.socketServerFrontend.getLatestConnectedClient().id) {

            Logger.info(LogConstants.BackendSystem,
                    "Latest connected client changed: "
                            + ViewApplication.socketServerFrontend.getLatestConnectedClient().id
                            + " (last seen at " + ViewApplication.socketServerFrontend.getLatestConnectedClient().heartbeat.format(DateTimeFormatter.ISO_DATE_TIME) + ")")

            ViewApplication.socketServerFrontend.latestConnectedClientHeartbeatConfirmed = ViewApplication.socketServerFrontend.getLatestConnectedClient()
        }

        // Needs a connected client, because getLatestConnectedClient() throws when there is none.
        val frontendHeartbeat = ViewApplication.socketServerFrontend.getLatestConnectedClient().heartbeat
        var restartView = frontendHeartbeat
                .isBefore(LocalDateTime.now().minus(TimeAndNumberConstants.systemNoFrontendHeartbeatRestart))
        // While the restart retry deadline is still in the future, the full restart is suppressed
        // and control falls through to the frontend-only check, so a frontend restart can still
        // happen during that wait.
        if (restartView && noFrontendHeartbeatRestartRetryAt != null && LocalDateTime.now().isBefore(noFrontendHeartbeatRestartRetryAt)) {
            restartView = false
        }

        if (restartView) {
            noFrontendHeartbeatRestartRetryAt = LocalDateTime.now().plus(TimeAndNumberConstants.systemNoFrontendHeartbeatRestart)

            // Both times are converted with the same UTC offset, so their difference is the real
            // elapsed seconds; for example 750 seconds gives 12.5, floored to 12.0 in the message.
            Logger.info(LogConstants.BackendSystem,
                    "No heartbeat from frontend for " + floor((LocalDateTime.now().toEpochSecond(ZoneOffset.UTC) - frontendHeartbeat.toEpochSecond(ZoneOffset.UTC)) / 60.0) + " minutes. Restarting now.")

            ViewApplication.device.restart()
            // Returning here skips the frontend-only restart in the same tick, because the full
            // restart already covers it.
            return
        }

        var restartFrontend = frontendHeartbeat
                .isBefore(LocalDateTime.now().minus(TimeAndNumberConstants.systemNoFrontendHeartbeatFrontendRestart))
        if (restartFrontend && noFrontendHeartbeatRestartFrontendRetryAt != null && LocalDateTime.now().isBefore(noFrontendHeartbeatRestartFrontendRetryAt)) {
            restartFrontend = false
        }
        if (restartFrontend) {
            noFrontendHeartbeatRestartFrontendRetryAt = LocalDateTime.now().plus(TimeAndNumberConstants.systemNoFrontendHeartbeatFrontendRestart)

            Logger.info(LogConstants.BackendSystem,
                    "No heartbeat from frontend for " + floor((LocalDateTime.now().toEpochSecond(ZoneOffset.UTC) - frontendHeartbeat.toEpochSecond(ZoneOffset.UTC)) / 60.0) + " minutes. Restarting frontend now.")

            ViewApplication.device.restartOnlyFrontend()
        }
    }

    /**
     * Acts only in the EveryDay reboot mode. Either pending deadline (waiting for an application
     * update, or for a reboot already started) blocks the whole method until it passes. The moment
     * must have three colon-separated parts; for example "03:30:00" becomes today at 03:30:00 with
     * the current offset.
     */
    private fun reboot() {
        if (player!!.profile!!.rebootMode != DeviceProfileRebootMode.EveryDay) {
            return
        }

        if (rebootApplicationUpdatePendingRetryAt != null && LocalDateTime.now().isBefore(rebootApplicationUpdatePendingRetryAt)) {
            Logger.info(LogConstants.BackendSystem,
                    "Reboot application update pending, waiting till "
                            + rebootApplicationUpdatePendingRetryAt!!.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                            + " before continuing")
            return
        }

        if (rebootPendingRetryAt != null && LocalDateTime.now().isBefore(rebootPendingRetryAt)) {
            Logger.info(LogConstants.BackendSystem,
                    "Reboot pending, waiting till "
                            + rebootPendingRetryAt!!.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                            + " before continuing")
            return
        }

        val time = player!!.profile!!.rebootModeEveryDayMoment.split(":")
        var rebootAt = OffsetDateTime.now()
        rebootAt = rebootAt.withHour(time[0].toInt()).withMinute(time[1].toInt()).withSecond(time[2].toInt()).withNano(0)

        // if the player started after today's reboot moment, then we will cancel the reboot for this day
        if (ViewApplication.startUpTime.isAfter(rebootAt)) {
            return
        }

        // if an application update is ready for reboot then start it already some time before the reboot
        val allowStartUpdateAt = rebootAt.minus(TimeAndNumberConstants.systemRebootApplicationUpdateBeforeScheduleReboot)
        if (ApplicationUpdateTask.Companion.updateAvailable(state!!, ApplicationVersionUpdateMoment.BeforeNextScheduledReboot)
                && OffsetDateTime.now().isAfter(allowStartUpdateAt)) {
            if (rebootApplicationUpdatePendingRetryAt == null) {

                Logger.info(LogConstants.BackendHeartbeat, "Schedule job for application update, whereafter the player will restart automatically")
                // The update job receives the wished version's name, identifier, type, download
                // location and file hash, so applicationVersionWishData must be present whenever
                // an update is reported available.
                val metaData = LinkedTreeMap<String, Any?>()
                metaData["name"] = state!!.applicationVersionWishData!!.name
                metaData["identifier"] = state!!.applicationVersionWishData!!.identifier
                metaData["type"] = state!!.applicationVersionWishData!!.type
                metaData["downloadLocation"] = state!!.applicationVersionWishData!!.downloadLocation
                metaData["fileHash"] = state!!.applicationVersionWishData!!.fileHash
                ViewApplication.taskScheduler.fireJob(TaskSchedulerTasks.ApplicationUpdate, null, metaData)

                rebootApplicationUpdatePendingRetryAt = LocalDateTime.now().plus(TimeAndNumberConstants.systemRebootApplicationUpdateTimeout)
                return
            } else {
                Logger.info(LogConstants.BackendHeartbeat, "Application update timed out (waited " + TimeAndNumberConstants.systemRebootApplicationUpdateTimeout.toMinutes() + "  minutes)")
            }
        }

        // once daily tasks
        if (OffsetDateTime.now().isAfter(rebootAt)) {
            val rebootDelayMs = TimeAndNumberConstants.systemRebootDelay.toMillis()
            Logger.info(LogConstants.BackendSystem, "Rebooting in " + rebootDelayMs / 1000 + " seconds by device implementation")
            ViewApplication.socketServerFrontend.actionRequest(MessagingCoreMessageActionType.Reboot)
            DeviceHelpers.restartWithDelay(rebootDelayMs)
            rebootPendingRetryAt = LocalDateTime.now().plus(TimeAndNumberConstants.systemRebootRepeatInterval)
        }
    }

    /**
     * The configuration of the selected screen channel maps zone keys to zones. The keys are read
     * from its JSON form and mapped back to the zones. Zones flagged leadingForScreenOnOff decide
     * alone; if none are flagged, every zone of the channel decides. Content counts as present
     * when any deciding zone is initialized and has a schedule.
     */
    private fun screenOnOff() {
        val allConfigurations = ScheduleService.getAllConfigurations()
        ScheduleService.getAllSchedules()
        val allLeadingZones = allConfigurations[screenOnOffChannelId]
        var anyLeadingScheduleZoneHasContent = false
        var leadingZones: List<ScheduleZoneCurrentPeriod?>? = null
        if (allLeadingZones != null) {
            mainJsonBuilder.fromJson<LinkedTreeMap<String, Any?>>(allLeadingZones.toJson(), object : TypeToken<LinkedTreeMap<String, Any?>>() {}.type)
            // the zone keys as they appear in the JSON form of the channel
            val zoneKeys = mainJsonBuilder.fromJson<LinkedTreeMap<String, Any?>>(allLeadingZones.toJson(), object : TypeToken<LinkedTreeMap<String, Any?>>() {}.type).keys
            leadingZones = zoneKeys.map { k -> allLeadingZones[k] }
            // A null zone entry would throw here, so every key from the JSON form must map to a
            // zone.
            val markedLeadingZones = leadingZones.filter { z -> z!!.leadingForScreenOnOff }
            // if no leading screenOnOff zones, then all zones of the channel are leading zones
            val relevantZones = if (markedLeadingZones.isNotEmpty()) markedLeadingZones else leadingZones
            anyLeadingScheduleZoneHasContent = relevantZones.filter { z -> scheduleZoneCurrentPeriodStateIsInitializedAndHasSchedule(z!!.state) }.isNotEmpty()
        }

        // get MODE
        var mode: DeviceProfilePlayerStateScreenOnOffScheduleScreenMode

        // With a schedule, every week entry contributes an On moment and an Off moment, and the
        // mode is the state of the latest moment already passed this week. For example, with Mon
        // 07:00 On and Fri 19:00 Off, Monday 06:00 has nothing passed yet, so it wraps to last
        // week's Fri 19:00 and gives Off. The week schedule needs at least one entry for last() to
        // have a value.
        if (state!!.screenOnOffScheduleEnabled == true) {

            class DayTimeState(var day: Int, var time: String, var state: DeviceProfilePlayerStateScreenOnOffScheduleScreenMode)

            // day := [monday(1)...sunday(7)]
            val screenOnOffSchedule = ArrayList<DayTimeState>()
            for (scheduledEntry in state!!.screenOnOffScheduleWeekSchedule!!) {
                screenOnOffSchedule.add(DayTimeState(scheduledEntry.switchOnDayOfWeek, scheduledEntry.switchOnTime, DeviceProfilePlayerStateScreenOnOffScheduleScreenMode.On))
                screenOnOffSchedule.add(DayTimeState(scheduledEntry.switchOffDayOfWeek, scheduledEntry.switchOffTime, DeviceProfilePlayerStateScreenOnOffScheduleScreenMode.Off))
            }
            // dayOfWeek.value runs from Monday=1 to Sunday=7, matching the day numbering of the
            // schedule entries.
            val dayOfWeekNumber = LocalDateTime.now().dayOfWeek.value
            val currentTimeNumber = LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"))

            // Times are compared as strings, which sorts chronologically only because both sides
            // use zero-padded "HH:mm:ss"; entries in another format would order wrongly.
            val screenOnOffScheduleOrdered = screenOnOffSchedule.sortedWith(compareBy({ it.day }, { it.time })).toMutableList()


            // get the scheduled moments of this week that have already passed
            var screenOnOffScheduleActive = screenOnOffScheduleOrdered.filter { it.day < dayOfWeekNumber || it.day == dayOfWeekNumber && currentTimeNumber >= it.time }
            // if none has passed yet, then the last scheduled moment of last week is the current schedule
            if (screenOnOffScheduleActive.isEmpty()) {
                screenOnOffScheduleActive = screenOnOffScheduleOrdered
            }

            mode = screenOnOffScheduleActive.last().state

            // screen must be off if no leading zones have any content
            if (!anyLeadingScheduleZoneHasContent) {
                mode = DeviceProfilePlayerStateScreenOnOffScheduleScreenMode.Off
            }
        } else {
            // Without a schedule, content alone decides: the screen is on only if some deciding
            // zone has content.
            mode = if (anyLeadingScheduleZoneHasContent) {
                DeviceProfilePlayerStateScreenOnOffScheduleScreenMode.On
            } else {
                DeviceProfilePlayerStateScreenOnOffScheduleScreenMode.Off
            }
        }

        // override mode if it is not ON
        if (mode != DeviceProfilePlayerStateScreenOnOffScheduleScreenMode.On) {
            // if user interacted with input, then screen must be switched on
            if (hasUserInteraction()) {

                Logger.info(LogConstants.BackendSystem, "User interaction pending, keeping screen on for a while")
                mode = DeviceProfilePlayerStateScreenOnOffScheduleScreenMode.OnBecauseUserInteraction
            }

            // if no leading zones found then screen must be on (as error)
            if (leadingZones.isNullOrEmpty()) {
                Logger.info(LogConstants.BackendSystem, "No zones available, keep screen on to show a message")
                mode = DeviceProfilePlayerStateScreenOnOffScheduleScreenMode.OnBecauseNoZones
            }
        }


        // Compared with the mode stored by the previous run; it starts at On, so a first run that
        // also yields On sends no frontend action and only enforces the device state.
        val modeChanged = screenOnOffMode != mode
        screenOnOffMode = mode

        // execute MODE
        when (mode) {
            // Any On variant cancels a pending delayed switch-off. The frontend is only notified
            // on a change, while the device is told to switch on every tick so it stays on.
            DeviceProfilePlayerStateScreenOnOffScheduleScreenMode.On, DeviceProfilePlayerStateScreenOnOffScheduleScreenMode.OnBecauseUserInteraction, DeviceProfilePlayerStateScreenOnOffScheduleScreenMode.OnBecauseNoZones -> {
                screenOnOffScheduleScreenModeScreenOffExecuteAt = null

                if (modeChanged) {
                    // send ON
                    Logger.simple("Screen ON")
                    val actionSettings = LinkedTreeMap<String, Any?>()
                    actionSettings["on"] = true
                    ViewApplication.socketServerFrontend.actionRequest(MessagingCoreMessageActionType.ScreenOnOff, actionSettings)

                    screenOnOffExecute(true)
                } else {
                    // enforce the current captured screenOnOffMode
                    screenOnOffExecute(true, true)
                }
            }
            // Switching off happens in two phases. On a change, the frontend gets an off action
            // with the delay, and the device switch-off is due delay minus one second later; for
            // example, a 30 s delay at 12:00:00 is due at 12:00:29. The first tick at or after
            // that time turns the device off and clears the deadline. After that, each tick
            // enforces off, but only while no deadline is pending.
            DeviceProfilePlayerStateScreenOnOffScheduleScreenMode.Off, DeviceProfilePlayerStateScreenOnOffScheduleScreenMode.OffBecauseLeadingZonesHaveNoContent -> {
                // execute at time
                if (screenOnOffScheduleScreenModeScreenOffExecuteAt != null && !screenOnOffScheduleScreenModeScreenOffExecuteAt!!.isAfter(LocalDateTime.now())) {
                    screenOnOffScheduleScreenModeScreenOffExecuteAt = null
                    screenOnOffExecute(false)
                }

                if (modeChanged) {
                    // send OFF
                    val delaySeconds = TimeAndNumberConstants.systemScreenOffDelay.seconds

                    Logger.info(LogConstants.BackendSystem, "Switching screen off in $delaySeconds seconds")
                    Logger.simple("Screen OFF")
                    val actionSettings = LinkedTreeMap<String, Any?>()
                    actionSettings["on"] = false
                    actionSettings["delay"] = delaySeconds
                    ViewApplication.socketServerFrontend.actionRequest(MessagingCoreMessageActionType.ScreenOnOff, actionSettings)

                    screenOnOffScheduleScreenModeScreenOffExecuteAt = LocalDateTime.now().plusSeconds(delaySeconds).minusSeconds(1)
                } else if (screenOnOffScheduleScreenModeScreenOffExecuteAt == null) {
                    // enforce the current captured screenOnOffMode
                    screenOnOffExecute(false, true)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Both plain and repeated calls end in the same device call with the given on value.
     */
    private fun screenOnOffExecute(on: Boolean, repeating: Boolean = false) {
        ViewApplication.device.screenOnOff(on)
    }

    /**
     * Applied only once; the flag stays set until reset() clears it, and the next run then applies
     * the profile volume again.
     */
    private fun volumeLevel() {
        if (volumeLevelSetted) {
            return
        }
        volumeLevelSetted = true
        Logger.info(LogConstants.BackendSystem, "Setting volume to ${player!!.profile!!.volumeLevelDevice}")
        ViewApplication.device.volumeLevel(player!!.profile!!.volumeLevelDevice)
    }

    /**
     * True while the last key press lies within the interaction delay; for example, a 5-minute
     * delay and a key press at 12:00 keep this true until 12:05.
     */
    private fun hasUserInteraction(): Boolean {
        // get last user interaction
        val lastUserInteractionAt = KeyPressedHandler.lastUserInteractionAt
        return lastUserInteractionAt != null
                && lastUserInteractionAt.isAfter(LocalDateTime.now().minus(TimeAndNumberConstants.systemUserInteractionDelay))
    }


    /**
     * State here is shared across runs of this task rather than belonging to one instance, so the
     * deadlines and the last mode carry from one tick to the next.
     */
    companion object {
        // reboot
        private var rebootPendingRetryAt: LocalDateTime? = null
        private var rebootApplicationUpdatePendingRetryAt: LocalDateTime? = null

        // noFrontendHeartbeatRestart
        private var noFrontendHeartbeatRestartRetryAt: LocalDateTime? = null
        private var noFrontendHeartbeatRestartFrontendRetryAt: LocalDateTime? = null

        // screen on/off
        /**
         * @return the screenOnOffMode
         */
        // the latest known mode (when it changes we have to execute the other method)
        @JvmStatic
        var screenOnOffMode: DeviceProfilePlayerStateScreenOnOffScheduleScreenMode = DeviceProfilePlayerStateScreenOnOffScheduleScreenMode.On
            /**
             * Only the screen step writes the mode, so other code can read the last applied mode
             * but cannot change it.
             */
            private set
        private var screenOnOffChannelId: String? = null
        private var screenOnOffScheduleScreenModeScreenOffExecuteAt: LocalDateTime? = null

        // volume level
        private var volumeLevelSetted = false

        /**
         * Only the volume flag is cleared; the reboot and heartbeat deadlines, the screen mode and
         * the channel are kept.
         */
        @JvmStatic
        fun reset() {
            // reset every kind property used for executing (because some are meant to be executed once)
            volumeLevelSetted = false
        }


        /**
         * @param channelId the screenOnOffChannelId to set
         */
        @JvmStatic
        fun setScreenOnOffChannelId(channelId: String) {
            // The job is fired only when the id actually changes, so setting the same channel
            // again does not cause an extra run.
            if (channelId != screenOnOffChannelId) {
                screenOnOffChannelId = channelId

                // refire the SystemTask to reflect the change in SCREEN ON/OFF channel
                ViewApplication.taskScheduler.fireJob(TaskSchedulerTasks.SystemInterval)
            }
        }
    }
}
