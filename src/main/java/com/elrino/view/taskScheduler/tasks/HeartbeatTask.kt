/*
 * Gathers the stored player state, the current content schedule and system, storage, network and
 * resolution readings into a PlayerHeartbeat and sends it to the backend. It then checks the
 * response against local files: a missing configuration or expired content forces a refresh. It
 * also updates the application-version wish held in `state` and saves that state. Finally it
 * either schedules an application update or fetches and applies the new configuration and
 * schedules a content job. The `state` field is assigned at the start of execute, and the helper
 * methods read and change that same object, so they only work once execute has set it.
 */
package com.elrino.view.taskScheduler.tasks

import com.elrino.signagePlayerService.styling.organisationFont.OrganisationFontFamily
import com.elrino.signagePlayerService.styling.organisationFont.OrganisationFontFamilyFont
import com.elrino.view.Logger
import com.elrino.view.ViewApplication
import com.elrino.view.constants.LogConstants
import com.elrino.view.helpers.StringHelper
import com.elrino.view.models.applicationVersion.ApplicationVersionType
import com.elrino.view.models.applicationVersion.ApplicationVersionUpdateMoment
import com.elrino.view.models.device.DeviceHeartbeatOperatingSystemTypeExtensions
import com.elrino.view.models.player.DeviceProfilePlayerStateScreenOnOffScheduleWeekSchedule
import com.elrino.view.models.player.PlayerHeartbeat
import com.elrino.view.models.player.PlayerHeartbeatApplicationVersionWishState
import com.elrino.view.models.player.PlayerHeartbeatApplicationVersionWishStateExecution
import com.elrino.view.models.player.PlayerHeartbeatResult
import com.elrino.view.models.player.Player
import com.elrino.view.models.player.PlayerState
import com.elrino.view.platform.OrganisationFontFamilyFontPlatformApi
import com.elrino.view.platform.PlayerPlatformApi
import com.elrino.view.services.FileService
import com.elrino.view.services.PlayerService
import com.elrino.view.services.Rs232CommunicationService
import com.elrino.view.services.SystemService
import com.elrino.view.taskScheduler.ITask
import com.elrino.view.taskScheduler.TaskSchedulerTasks

import java.io.OutputStream
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

import unnamed.concat

class HeartbeatTask() : ITask<Void?> {
    /**
     * Holds no value until execute runs. determineApplicationUpdate and configurationChanged read
     * and modify this same instance, so calling either one first throws
     * UninitializedPropertyAccessException.
     */
    lateinit var state: PlayerState
    var playerApi: PlayerPlatformApi = PlayerPlatformApi()
    var playerService: PlayerService = PlayerService()
    var systemService: SystemService = SystemService()
    var organisationFontFamilyFontPlatformApi: OrganisationFontFamilyFontPlatformApi = OrganisationFontFamilyFontPlatformApi()
    /**
     * One instance lives as long as this task object. Each run overwrites its fields, but a group
     * whose service returns null keeps the values set by an earlier run.
     */
    var heartbeat: PlayerHeartbeat = PlayerHeartbeat()

    override fun execute(fireDate: LocalDateTime, data: Void?): Unit {
        // When no player state is stored, a fresh PlayerState is used, so the wish and
        // configuration fields sent below start out at its defaults.
        state = playerService.getPlayerState() ?: PlayerState()

        this.heartbeat.configurationVersionId = this.state.configurationVersionId
        this.heartbeat.configurationVersionModifiedAt = this.state.configurationVersionModifiedAt
        this.heartbeat.applicationVersionIdentifier = ViewApplication.device.versions.applicationVersionCode.toString()
        this.heartbeat.applicationVersionWishModifiedAt = this.state.applicationVersionWishModifiedAt

        // The content fields are set only when a content schedule exists. Otherwise the previous
        // values on `heartbeat` stay in place.
        val playersScheduleState = playerService.getContent()
        if (playersScheduleState != null) {
            this.heartbeat.contentVersionId = playersScheduleState.contentVersionId
            this.heartbeat.contentVersionModifiedAt = playersScheduleState.contentVersionModifiedAt
            this.heartbeat.contentVersionScheduleStart = playersScheduleState.start
            this.heartbeat.contentVersionScheduleEnd = playersScheduleState.end
        }

        val generalInformation = systemService.getGeneralInformation()
        if (generalInformation != null) {
            this.heartbeat.operatingSystemType = generalInformation.operatingSystemType
            this.heartbeat.operatingSystemVersion = generalInformation.operatingSystemVersion

            this.heartbeat.deviceManufacturer = generalInformation.deviceManufacturer
            this.heartbeat.deviceModel = generalInformation.deviceModel
            this.heartbeat.deviceSerialNumber = generalInformation.deviceSerialNumber
            this.heartbeat.deviceFirmwareInfo = generalInformation.deviceFirmwareInfo

            this.heartbeat.uptime = generalInformation.uptime
            this.heartbeat.localTime = generalInformation.localTime
            this.heartbeat.localTimeZone = generalInformation.localTimeZone
            this.heartbeat.localTimeOffset = generalInformation.localTimeOffset
        }

        val systemStorageInformation = systemService.getStorageInformation()
        if (systemStorageInformation != null) {
            this.heartbeat.storageDisk1Capacity = systemStorageInformation.disk1Capacity
            this.heartbeat.storageDisk1Free = systemStorageInformation.disk1Free
            this.heartbeat.storageDisk1Used = systemStorageInformation.disk1Used

            this.heartbeat.storageDisk2Capacity = systemStorageInformation.disk2Capacity
            this.heartbeat.storageDisk2Free = systemStorageInformation.disk2Free
            this.heartbeat.storageDisk2Used = systemStorageInformation.disk2Used

            this.heartbeat.storageMediaLibraryItemAmount = systemStorageInformation.mediaLibraryItemAmount
            this.heartbeat.storageMediaLibraryItemSize = systemStorageInformation.mediaLibraryItemSize
            this.heartbeat.storageSlideAmount = systemStorageInformation.slideAmount
            this.heartbeat.storageSlideSize = systemStorageInformation.slideSize
        }

        val connectionInformation = systemService.getConnectionInformation()
        if (connectionInformation != null) {
            this.heartbeat.connectionType = connectionInformation.type
            this.heartbeat.connectionInterfaceName = connectionInformation.interfaceName
            this.heartbeat.connectionAddress = connectionInformation.address
            this.heartbeat.connectionNetmask = connectionInformation.netmask
            this.heartbeat.connectionGateway = connectionInformation.gateway
            this.heartbeat.connectionMethod = connectionInformation.method
            this.heartbeat.connectionDns1 = connectionInformation.dns1
            this.heartbeat.connectionDns2 = connectionInformation.dns2
            this.heartbeat.connectionMac = connectionInformation.mac
        }

        val resolutionInformation = systemService.getResolutionInformation()
        if (resolutionInformation != null) {
            this.heartbeat.resolutionWidth = resolutionInformation.width
            this.heartbeat.resolutionHeight = resolutionInformation.height
        }

        // This value comes from the stored state, before determineApplicationUpdate runs in this
        // cycle. A "Wrong type" failure recorded in one run is therefore reported to the backend
        // in the following heartbeat.
        this.heartbeat.applicationVersionWishState = this.state.applicationVersionWishState

        Logger.info(LogConstants.BackendHeartbeat, "Send heartbeat data to api")
        // The `!!` throws when the response has no body. That ends the run before any state or
        // configuration has been saved.
        val heartbeatResult = playerApi.heartbeat(this.heartbeat).body()!!
        // A missing local configuration file forces a configuration refresh even when the backend
        // reports no change.
        if (!heartbeatResult.configurationChanged && playerService.getConfigurationFromFile() == null) {
            heartbeatResult.configurationChanged = true
        }
        if (!heartbeatResult.contentChanged && playerService.getContentExpired(heartbeatResult.contentVersionWishId)) {
            heartbeatResult.contentChanged = true
        }
        // This must run before updateAvailable and savePlayerState below, because it rewrites the
        // wish fields on `state` that both of them use.
        determineApplicationUpdate(heartbeatResult)

        // The flag from the response is replaced by a local decision based on the wish now stored
        // in state.
        heartbeatResult.applicationVersionUpdateAvailable = ApplicationUpdateTask.updateAvailable(this.state)

        playerService.savePlayerState(this.state)

        // When an as-soon-as-possible update is due, this branch runs instead of the configuration
        // and content handling. Any configuration or content change is left for a later heartbeat.
        if (heartbeatResult.applicationVersionUpdateAvailable == true && ApplicationUpdateTask.updateAvailable(this.state, ApplicationVersionUpdateMoment.AsSoonAsPossible)) {
            Logger.info(LogConstants.BackendHeartbeat, "Schedule job for application update, whereafter the player will restart")
            // Throws if the state holds no wish data at this point.
            val wishData = this.state.applicationVersionWishData!!
            val data = ApplicationUpdateData(wishData.name, wishData.type, wishData.identifier, wishData.downloadLocation, wishData.fileHash)
            // The cast makes the null delay a Long?, so the fireJob overload that takes a delay
            // and a data payload is chosen.
            ViewApplication.taskScheduler.fireJob(
                    TaskSchedulerTasks.ApplicationUpdate,
                    (null as Long?),
                    data
            )
        } else {
            if (!heartbeatResult.configurationChanged && !heartbeatResult.contentChanged) {
                Logger.info(LogConstants.BackendHeartbeat, "Configuration and content are up to date")
                return
            }

            if (!heartbeatResult.configurationChanged) {
                Logger.info(LogConstants.BackendHeartbeat, "Configuration up to date")
            } else {
                Logger.info(LogConstants.BackendHeartbeat, "Configuration changed")
                // configurationChanged changes `state` (screen schedule, configuration version),
                // so the state is saved again here. The save before this branch does not include
                // those changes.
                val newConfiguration = playerService.getConfigurationFromApi()
                configurationChanged(newConfiguration)
                playerService.saveConfiguration(newConfiguration)
                playerService.savePlayerState(this.state)
            }

            if (!heartbeatResult.contentChanged) {
                Logger.info(LogConstants.BackendHeartbeat, "Content up to date")
            } else {
                Logger.info(LogConstants.BackendHeartbeat, "Content changed")
                // In normal flow this is non-null: a missing file forced configurationChanged to
                // true at the top, and that branch saved a configuration just above.
                var configuration = playerService.getConfigurationFromFile()!!
                // The wished content version id is written into the configuration file before the
                // content job is fired.
                configuration.contentVersionWishId = heartbeatResult.contentVersionWishId
                playerService.saveConfiguration(configuration)

                Logger.info(LogConstants.BackendHeartbeat, "Schedule job for content update")
                if (heartbeatResult.configurationChanged) {
                    ViewApplication.taskScheduler.fireJob(
                            TaskSchedulerTasks.Content,
                            60000 // wait 1 minute after a configuration change
                    )
                } else {
                    // Without a configuration change, the content job is fired with no delay.
                    ViewApplication.taskScheduler.fireJob(
                            TaskSchedulerTasks.Content
                    )
                }
            }
        }
    }

    /**
     * Replaces the application-version wish in `state` with the one from the response. It returns
     * early only when both wishes carry timestamps that parse to the same local date-time. The
     * parse keeps the offset string out of the comparison, so times with equal clock readings but
     * different offsets count as equal. A timestamp without an offset throws
     * DateTimeParseException. In every other case all five wish fields are cleared first. A null
     * wish in the response therefore leaves the wish unavailable, with null data and null state.
     */
    fun determineApplicationUpdate(heartbeatResult: PlayerHeartbeatResult) {
        if (this.state.applicationVersionWishModifiedAt != null && heartbeatResult.applicationVersionWish != null && heartbeatResult.applicationVersionWishModifiedAt != null &&
                LocalDateTime.parse(this.state.applicationVersionWishModifiedAt, DateTimeFormatter.ISO_OFFSET_DATE_TIME).isEqual(LocalDateTime.parse(heartbeatResult.applicationVersionWishModifiedAt, DateTimeFormatter.ISO_OFFSET_DATE_TIME))) {
            return
        }

        state.applicationVersionWishAvailable = false
        state.applicationVersionWishModifiedAt = null
        state.applicationVersionWishData = null
        state.applicationVersionWishDataUpdateMoment = null
        state.applicationVersionWishState = null
        if (heartbeatResult.applicationVersionWish != null) {
            state.applicationVersionWishAvailable = true
            state.applicationVersionWishModifiedAt = heartbeatResult.applicationVersionWishModifiedAt
            state.applicationVersionWishData = heartbeatResult.applicationVersionWish
            state.applicationVersionWishDataUpdateMoment = heartbeatResult.applicationVersionWishUpdateMoment
            state.applicationVersionWishState = null

            // The expected version type comes from the operating-system type on `heartbeat`, which
            // may still hold an earlier run's value if general information was null this time.
            val deviceApplicationVersionType = with(DeviceHeartbeatOperatingSystemTypeExtensions) {
                toApplicationVersionType(heartbeat.operatingSystemType)
            }
            // When the wished package type does not match the device, the wish stays stored but is
            // marked Failed with "Wrong type". That state is sent back in the next heartbeat.
            if (heartbeatResult.applicationVersionWish!!.type != deviceApplicationVersionType) {
                state.applicationVersionWishState = PlayerHeartbeatApplicationVersionWishState(
                        heartbeatResult.applicationVersionWish!!.identifier,
                        heartbeatResult.applicationVersionWish!!.type,
                        PlayerHeartbeatApplicationVersionWishStateExecution.Failed,
                        "Wrong type"
                )
            }
        }
    }

    /**
     * Applies a newly fetched configuration to `state` and the device. Rs232 communication is
     * reset before `profile!!` is checked, so a null profile throws after that reset. The final
     * step restarts only the frontend.
     */
    fun configurationChanged(player: Player) {
        Rs232CommunicationService.reset()

        val profile = player.profile!!
        this.state.screenOnOffScheduleEnabled = profile.screenOnOffScheduleEnabled
        // Only an explicit true builds the week schedule. False or null leaves it null.
        this.state.screenOnOffScheduleWeekSchedule = if (this.state.screenOnOffScheduleEnabled == true) {
            profile.screenOnOffScheduleTimes.map { schedule ->
                DeviceProfilePlayerStateScreenOnOffScheduleWeekSchedule(
                        schedule.switchOnDayOfWeek,
                        StringHelper.dayOfWeekText(schedule.switchOnDayOfWeek),
                        schedule.switchOnTime,
                        schedule.switchOffDayOfWeek,
                        StringHelper.dayOfWeekText(schedule.switchOffDayOfWeek),
                        schedule.switchOffTime
                )
            }.sortedWith(Comparator { weekSchedule1, weekSchedule2 ->
                val dayOfWeekDiff = weekSchedule1.switchOnDayOfWeek - weekSchedule2.switchOnDayOfWeek
                // Entries are ordered by switch-on day, then by switch-on time. For example, day 1
                // comes before day 3 whatever the times are, and two entries on day 2 are ordered
                // by their switchOnTime values.
                if (dayOfWeekDiff == 0) {
                    weekSchedule1.switchOnTime.compareTo(weekSchedule2.switchOnTime)
                } else dayOfWeekDiff
            })
        } else {
            null
        }

        // The system task's stored data is reset, because the screen schedule and other profile
        // settings may have changed.
        SystemTask.reset()

        // The modified-at value is the local current time formatted with ISO_DATE_TIME, without an
        // offset, not a time taken from the backend.
        this.state.configurationVersionId = player.configurationVersionWishId
        this.state.configurationVersionModifiedAt = LocalDateTime.now().format(DateTimeFormatter.ISO_DATE_TIME)

        // Fonts are brought in line with the configuration before the frontend restart below.
        this.downloadOrganisationFonts(player.fontFamilies)

        Logger.info(LogConstants.BackendHeartbeat, "Reloading frontend")
        // Certificate checking is turned off only when the profile flag is exactly true, and this
        // is set before the frontend restarts.
        ViewApplication.device.setDisableValidationOfCertificate(profile.disableHttpsCertificateVerification == true)
        ViewApplication.device.restartOnlyFrontend()
    }

    /**
     * Makes the fonts directory hold exactly the files named `id + fileExtension` across all
     * families. For example, with expected {a.ttf, b.woff} and a directory holding {b.woff,
     * c.ttf}, it downloads a.ttf and deletes c.ttf. Each download goes to a temporary folder
     * first. A failure on one file is logged, and the remaining files are still processed.
     */
    fun downloadOrganisationFonts(fontFamilies: List<OrganisationFontFamily>) {
        val content = ViewApplication.device.directories.content
        val tempContentDir = "$content/_tempContentUpdate"
        val tempFontDir = "$tempContentDir/fonts"
        val fontDir = "$content/fonts"
        val fontsTemp = ArrayList<OrganisationFontFamilyFont>()
        val fonts = ArrayList<OrganisationFontFamilyFont>()
        FileService.ensureDir(tempFontDir)
        FileService.ensureDir(fontDir)

        // download new fonts to a temporary location
        val actualFileNames = FileService.readDir(fontDir)
        var expectedFontsWithFolder = ArrayList<OrganisationFontFamilyFont>()
        fontFamilies.forEach { fontFamily ->
            expectedFontsWithFolder = expectedFontsWithFolder.concat(fontFamily.fonts)
        }
        // The file names built here are what the directory listing is compared against, so an
        // existing file only matches when its name is the id plus the extension.
        val expectedFileNames = expectedFontsWithFolder.map { font -> font.id + font.fileExtension }
        val excessFileNames = actualFileNames.filter { fileName -> !expectedFileNames.contains(fileName) }
        val missingFileNames = expectedFileNames.filter { fileName -> !actualFileNames.contains(fileName) }

        missingFileNames.forEach { fileName ->
            val tempFilePath = "$tempFontDir/${fileName}"
            val actualFilePath = "$fontDir/${fileName}"
            if (FileService.pathExists(actualFilePath)) {
                // for some reason the font is already downloaded; skip it
                Logger.info(LogConstants.BackendContent, "Font ${fileName} already found at final location, so not downloading again")
                return@forEach
            }

            var fileWriter: OutputStream? = null
            try {
                // Writing to a temporary path means a failed download never overwrites the file at
                // its final location.
                fileWriter = FileService.createWriteStream(tempFilePath)
                organisationFontFamilyFontPlatformApi.downloadOrganisationFontFamilyFont(fileName, fileWriter)
                // Any file at the final path is removed before the move, so the move does not run
                // into an existing file.
                FileService.remove(actualFilePath)
                FileService.move(tempFilePath, actualFilePath)
            } catch (error: java.lang.Exception) {
                fileWriter?.close()
                Logger.error(LogConstants.BackendContent, "Downloading font failed. OrganisationFontFamilyFont: $fileName", error)
            }
        }

        // Deletion of excess files runs after all downloads. Each failure is logged, and the other
        // deletions continue.
        excessFileNames.forEach { fileName ->
            val actualFilePath = "$fontDir/${fileName}"
            try {
                FileService.remove(actualFilePath)
            } catch (error: java.lang.Exception) {
                Logger.error(LogConstants.BackendContent, "Failed to delete font $fileName", error)
            }
        }
    }

    /**
     * The payload handed to the ApplicationUpdate job is copied from the stored wish data. Because
     * this is an inner class, each instance also keeps a reference to the HeartbeatTask that
     * created it.
     */
    inner class ApplicationUpdateData(
            val name: String,
            val type: ApplicationVersionType?,
            val identifier: String?,
            val downloadLocation: String?,
            val fileHash: String?
    )
}
