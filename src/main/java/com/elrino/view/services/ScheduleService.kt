/*
 * ScheduleService keeps two lazily built in-memory caches: schedules parsed from JSON files in the
 * content directory's schedules folder, and a mutable current-period record for each channel and
 * zone. getChannelZonePeriod is the main path. It fetches or creates the zone's record through
 * getConfiguration and returns it unchanged while it is still valid. Otherwise it finds the
 * schedule period containing now, rebuilds the flattened slide list and sets the state. Records
 * are changed in place, so anyone holding one sees later updates; reset drops both caches so the
 * next call reloads from disk.
 */
package com.elrino.view.services

import com.elrino.view.Logger
import com.elrino.view.ViewApplication
import com.elrino.view.constants.LogConstants
import com.elrino.view.models.player.PlayerResolutionChannel
import com.elrino.view.models.player.PlayerResolutionChannelZone
import com.elrino.view.models.player.PlayerScheduleZone
import com.elrino.view.models.schedule.ScheduleZoneCurrentPeriod
import com.elrino.view.models.schedule.ScheduleZoneCurrentPeriodPlaylist
import com.elrino.view.models.schedule.ScheduleZoneCurrentPeriodSlide
import com.elrino.view.models.schedule.ScheduleZoneCurrentPeriodState
import com.google.gson.reflect.TypeToken
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import unnamed.getMainJsonBuilder
import unnamed.isBetween

object ScheduleService {
    /**
     * Maps channel id to zone id to that zone's record; null means not built yet.
     */
    private var allConfigurations: HashMap<String, HashMap<String, ScheduleZoneCurrentPeriod>>? = null

    private var allSchedules: ArrayList<PlayerScheduleZone>? = null

    //Logging
    class LogContainer(var channelId: String, var zones: HashMap<String, String>)

    /**
     * Remembers the last message per zone for one channel only: logging a zone of another channel
     * replaces the container, so the previous channel's next message is logged again even if
     * unchanged.
     */
    private var logs: LogContainer? = null
    fun logPlayingStatusByZone(zone: ScheduleZoneCurrentPeriod) {
        if (logs?.channelId != zone.channelId) {
            logs = LogContainer(zone.channelId, HashMap())
        }
        // Example: "Channel: Lobby - Zone: Left - 09:00 - 17:00 Playing playlist: Morning".
        var message = "Channel: ${zone.channelName} - Zone: ${zone.zoneName} - "
        // For every state except the two no-schedule states, start and end are dereferenced with
        // !!, so they must already be set.
        message += if (
            zone.state == ScheduleZoneCurrentPeriodState.NoScheduleAtAll ||
            zone.state == ScheduleZoneCurrentPeriodState.NoSchedule
        ) {
            "Nothing scheduled for this moment"
        } else {
            "${zone.start!!.format(DateTimeFormatter.ofPattern("HH:mm"))} - ${
                zone.end!!.format(
                    DateTimeFormatter.ofPattern("HH:mm")
                )
            } " + (if (zone.playlists?.size == 1) "Playing playlist: " else "Playing playlists: ") + zone.playlists?.joinToString(
                ", "
            ) { it.name }
        }
        // Log on change only
        if (message != logs!!.zones[zone.zoneId]) {
            // Stored before logging so identical repeated calls stay silent.
            logs!!.zones[zone.zoneId] = message
            Logger.simple(message)
        }
    }


    /**
     * The per-zone log messages in logs are kept, so unchanged statuses are not logged again after
     * reloading.
     */
    fun reset() {
        Logger.info(LogConstants.BackendContent, "Clearing in-memory schedules")
        allSchedules = null
        allConfigurations = null
    }

    /**
     * Parses every file in the folder with Gson and caches the list, including an empty one, until
     * reset.
     */
    fun getAllSchedules(): ArrayList<PlayerScheduleZone> {
        if (allSchedules != null) {
            return allSchedules!!
        }

        val schedules = ArrayList<PlayerScheduleZone>()
        val scheduleDir = ViewApplication.device.directories.content + "/schedules"
        // Creates the folder on first use so readDir has a directory to list.
        FileService.ensureDir(scheduleDir)
        val filenames = FileService.readDir(scheduleDir)
        for (filename in filenames) {
            val filePath = "$scheduleDir/$filename"
            val scheduleJson = FileService.readFile(filePath)
            val schedule =
                scheduleJson?.let {
                    getMainJsonBuilder().fromJson<PlayerScheduleZone>(
                        it,
                        object : TypeToken<PlayerScheduleZone>() {}.type
                    )
                }
            // A file whose read returns null makes schedule null, and !! throws, aborting the load
            // before anything is cached.
            schedules.add(schedule!!)
        }

        allSchedules = schedules
        return schedules
    }
    /**
     * Returns the first schedule matching both ids, or null.
     */
    fun getSchedule(channelId: String, zoneId: String): PlayerScheduleZone? {
        return getAllSchedules().find { schedule -> schedule.channelId == channelId && schedule.zoneId == zoneId }
    }

    /**
     * Seeds one NotInitialised record per zone of the current resolution, with no times and empty
     * lists, so the first getChannelZonePeriod call always computes the period; a missing
     * resolution caches an empty map.
     */
    fun getAllConfigurations(): HashMap<String, HashMap<String, ScheduleZoneCurrentPeriod>> {
        if (allConfigurations != null) {
            return allConfigurations!!
        }

        val configurations = HashMap<String, HashMap<String, ScheduleZoneCurrentPeriod>>()
        val currentResolution = PlayerService().resolution
        if (currentResolution?.channels != null) {
            for (ch in currentResolution.channels!!) {
                configurations[ch.id!!] = HashMap()
                for (zo in ch.zones) {
                    configurations[ch.id]!![zo.id!!] = ScheduleZoneCurrentPeriod(
                        channelId = ch.id,
                        channelName = ch.name,
                        zoneId = zo.id,
                        zoneName = zo.name,
                        state = ScheduleZoneCurrentPeriodState.NotInitialised,
                        leadingForScreenOnOff = zo.leadingForScreenOnOff,
                        start = null,
                        end = null,
                        playlists = ArrayList(),
                        slides = ArrayList(),
                    )
                }
            }
        }

        allConfigurations = configurations
        return configurations
    }
    /**
     * Returns the channel's whole zone map, not one record; zones absent from the resolution are
     * added from the configuration file.
     */
    fun getConfiguration(channelId: String, zoneId: String): HashMap<String, ScheduleZoneCurrentPeriod> {
        val configurations = getAllConfigurations()

        if (configurations[channelId] != null && configurations[channelId]!![zoneId] != null) {
            return configurations[channelId]!!
        }

        val configuration = PlayerService().getConfigurationFromFile()

        if (configuration != null) {
            var channelName = configuration.channels?.find { ch -> ch.id == channelId }?.name
            var zoneName = configuration.zones?.find { zo -> zo.id == zoneId }?.name

            // Names from the top-level channel and zone lists are replaced by names found in any
            // resolution's channels and zones, but only when at least one top-level name was
            // found.
            if (channelName != null || zoneName != null) {
                val res = configuration.resolutions

                // Flattens the channels of all resolutions into one list by adding each
                // resolution's channels to the accumulator.
                val ch = res.map { r -> r.channels }
                    .fold(ArrayList()) { channels: ArrayList<PlayerResolutionChannel>, chans: ArrayList<PlayerResolutionChannel> ->
                        channels.addAll(chans)
                        return@fold channels
                    }
                // Flattens the zones of those channels the same way.
                val zo = ch.map { c -> c.zones }
                    .fold(ArrayList()) { zones: ArrayList<PlayerResolutionChannelZone>, zons: ArrayList<PlayerResolutionChannelZone> ->
                        zones.addAll(zons)
                        return@fold zones
                    }

                ch.find { c -> c.id == channelId }?.let { channelName = it.name }
                zo.find { zo -> zo.id == zoneId }?.let { zoneName = it.name }
            }

            Logger.info(
                LogConstants.BackendPlayer,
                "Zone '$zoneName' not found in channel ' $channelName'"
            )

            // The fallback record is NoScheduleAtAll, so getChannelZonePeriod returns it without
            // looking at schedules until reset; ids stand in for unknown names, e.g. zone "z9" is
            // named "z9".
            configurations.getOrPut(channelId) { HashMap() }[zoneId] = ScheduleZoneCurrentPeriod(
                channelId = channelId,
                channelName = channelName ?: channelId,
                zoneId = zoneId,
                zoneName = zoneName ?: zoneId,
                state = ScheduleZoneCurrentPeriodState.NoScheduleAtAll,
                leadingForScreenOnOff = false,
                start = null,
                end = null,
                playlists = ArrayList(),
                slides = ArrayList(),
            )
        }

        return configurations[channelId]!!
    }

    fun getChannelZonePeriod(channelId: String, zoneId: String, now: LocalDateTime): ScheduleZoneCurrentPeriod {
        val configuration = getConfiguration(channelId, zoneId)

        /** Cached */
        var currentPeriod = configuration[zoneId]!!

        /** Cached */
        if (currentPeriod.state == ScheduleZoneCurrentPeriodState.NoScheduleAtAll) {
            // NoScheduleAtAll ends all further schedule lookups for this record.
            logPlayingStatusByZone(currentPeriod)
            return currentPeriod
        }
        /** Cached */
        if (currentPeriod.end?.isAfter(now) == true) {
            // The cached period is reused while its end is strictly after now: with end 17:00, now
            // 16:59 returns the cache, now 17:00 recomputes. NoSchedule records have no end and
            // recompute on each call.
            logPlayingStatusByZone(currentPeriod)
            return currentPeriod
        }

        val schedule = getSchedule(channelId, zoneId)

        if (schedule != null) {
            var currentSchedulePeriod =
                schedule.periods?.takeIf { it.isNotEmpty() }?.find {
                    now.isBetween(
                        it.start,
                        it.end,
                        "[]"
                    )
                }

            // Cleared before rebuilding so slides of the previous period don't carry over.
            currentPeriod.slides = arrayListOf()
            if (currentSchedulePeriod != null) {
                currentPeriod.start = currentSchedulePeriod.start
                currentPeriod.end = currentSchedulePeriod.end
                currentPeriod.playlists =
                    currentSchedulePeriod.playlists!!.map { playlist ->
                        ScheduleZoneCurrentPeriodPlaylist(
                            playlist.id!!,
                            playlist.name
                        )
                    }.toCollection(arrayListOf())

                // Only periods with isGap exactly false get slides; gap periods and null isGap
                // keep their times and playlists but end up NoSchedule.
                if (currentSchedulePeriod.isGap == false) {
                    // Sort playlists by their index
                    currentSchedulePeriod.playlists!!.sortWith { p1, p2 -> p1.index - p2.index }

                    // Counts across all playlists, giving each slide a global position: playlist A
                    // with two enabled slides and B with one yields 0, 1, 2.
                    var slideIndex = 0
                    currentSchedulePeriod.playlists?.forEach { playlist ->

                        playlist.slideVersions!!.sortWith { sv1, sv2 -> sv1.index - sv2.index }

                        playlist.slideVersions!!.forEach { slideVersion ->
                            if (slideVersion.isDisabled != true) {
                                // The trailing global index keeps identifiers distinct even when
                                // the same slide version repeats, e.g. "p1_0_s7_2_5".
                                currentPeriod.slides!!.add(
                                    ScheduleZoneCurrentPeriodSlide(
                                        identifier = playlist.id + "_" + playlist.index + "_" + slideVersion.id + "_" + slideVersion.index + "_" + slideIndex,
                                        playlistId = playlist.id!!,
                                        playlistIndex = playlist.index,
                                        playlistName = playlist.name,
                                        slideId = slideVersion.id!!,
                                        slideIndex = slideVersion.index,
                                        index = slideIndex,
                                    )
                                )
                                slideIndex += 1
                            }
                        }
                    }
                }
            } else {
                currentPeriod.start = null
                currentPeriod.end = null
            }

            // State depends only on slides: a found period with no enabled slides is NoSchedule.
            if (currentPeriod.slides?.isNotEmpty() == true) {
                currentPeriod.state = ScheduleZoneCurrentPeriodState.Playing
            } else {
                currentPeriod.state = ScheduleZoneCurrentPeriodState.NoSchedule
            }
        } else {
            // A zone without any schedule file is marked NoScheduleAtAll, which the early return
            // then serves until reset.
            currentPeriod.state = ScheduleZoneCurrentPeriodState.NoScheduleAtAll
        }

        // Every path logs before returning, and logging happens only when the message changes.
        logPlayingStatusByZone(currentPeriod)
        return currentPeriod
    }
}
