/*
 * Brings the player's local content in line with the platform schedule: it decides whether an
 * update is due, downloads the schedule for a date window and reconciles it with the schedules,
 * slides and media library items already stored under the content directory. Each run of
 * executeUpdate fills a fresh ProcessContainer in a fixed order: getSchedule stores the schedule
 * result, readCurrentUsages loads usage records from disk, and determineAndDownloadNewSlides
 * merges the new zones into them and downloads missing slides and media into a temporary folder
 * before moving them in place. Later steps write zone files, mark slides and media library items
 * orphaned or in use, patch slide forms with a network mode and type, and save the player's
 * content state. On failure a heartbeat job is fired after a delay that grows with a shared
 * failure counter; a data source execution job receives the zones' near-term periods.
 */
package com.elrino.view.services

import com.elrino.signagePlayerService.widgetExecution.DefaultWidgetType
import com.elrino.view.ConfigurationManager
import com.elrino.view.Logger
import com.elrino.view.ViewApplication
import com.elrino.view.constants.FileNameConstants
import com.elrino.view.constants.LogConstants
import com.elrino.view.constants.TimeAndNumberConstants
import com.elrino.view.helpers.ByteCategory
import com.elrino.view.helpers.StringHelper
import com.elrino.view.models.mediaLibraryItem.MediaLibraryItemList
import com.elrino.view.models.parameter.MediaLibraryItemsParameterProperties
import com.elrino.view.models.parameter.MediaLibraryItemsParameterPropertyValue
import com.elrino.view.models.parameter.ParameterComponentConstants
import com.elrino.view.models.parameter.ParameterProperties
import com.elrino.view.models.player.PlayerScheduleZone
import com.elrino.view.models.schedule.PlayerSchedule
import com.elrino.view.models.schedule.PlayerScheduleState
import com.elrino.view.models.schedule.PlayerScheduleStructureRequest
import com.elrino.view.models.slide.SlideForm
import com.elrino.view.models.slide.SlideFormNetworkMode
import com.elrino.view.models.slide.SlideFormType
import com.elrino.view.models.usage.UsageMediaLibraryItem
import com.elrino.view.models.usage.UsageSchedule
import com.elrino.view.models.usage.UsageSlide
import com.elrino.view.models.usage.UsageSlideSlide
import com.elrino.view.platform.IdentityPlatformApi
import com.elrino.view.platform.MediaLibraryItemPlatformApi
import com.elrino.view.platform.PlayerPlatformApi
import com.elrino.view.platform.SlidePlatformApi
import com.elrino.view.taskScheduler.TaskSchedulerFireJobCallbacks
import com.elrino.view.taskScheduler.TaskSchedulerTasks
import com.elrino.view.taskScheduler.tasks.ContentTask
import com.elrino.view.taskScheduler.tasks.DataSourceExecutionTask
import com.google.gson.reflect.TypeToken

import java.io.FileOutputStream
import java.io.OutputStream
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlin.math.min

import unnamed.mainJsonBuilder
import unnamed.toJson

/**
 * The suppression covers the deliberately empty "do nothing" branches in downloadSlides, where a
 * null background image or null parameter item is simply skipped.
 */
@Suppress("ControlFlowWithEmptyBody")
class ContentService {
    /**
     * State shared by every ContentService instance, because it lives in the companion object
     * rather than in one update run.
     */
    companion object {
        /**
         * Counts consecutive failed update runs; it is reset to 0 after a run completes and
         * multiplies the retry delay, capped at five times the base interval.
         */
        @JvmStatic
        var exceptionCounter = 0
    }

    // FIELDS

    lateinit var processContainer: ProcessContainer

    /**
     * Root of all stored content, read from the device directories when the service is
     * constructed; every other path below is derived from it.
     */
    var contentDirectory = ViewApplication.device.directories.content
    /**
     * Staging area for one update run; executeUpdate deletes and recreates it at the start and
     * removes it at the end, so nothing in it survives between runs.
     */
    var contentDirectoryTemporary = "${contentDirectory}/_tempContentUpdate"
    /**
     * Media library item downloads land here first and are moved to
     * contentDirectoryMediaLibraryItems only after the download call returns.
     */
    var contentDirectoryTemporaryMediaLibraryItems = "${contentDirectoryTemporary}/media-library-items"
    /**
     * Each slide is assembled here in a folder named after its version id, then the whole folder
     * is moved to contentDirectorySlides.
     */
    var contentDirectoryTemporarySlides = "${contentDirectoryTemporary}/slides"
    /**
     * Final media library folder; its file names are matched against fileNameWithExtension to find
     * which items are already present.
     */
    var contentDirectoryMediaLibraryItems = "${contentDirectory}/media-library-items"
    /**
     * One JSON file per zone, named channelId_zoneId plus the JSON extension; readCurrentUsages
     * parses the ids back out of these names.
     */
    var contentDirectorySchedules = "${contentDirectory}/schedules"
    /**
     * One folder per slide, named by version id, holding the form and the slide's list of used
     * media library items.
     */
    var contentDirectorySlides = "${contentDirectory}/slides"

    /**
     * Supplies the disk usage figures that execute checks before allowing an update.
     */
    var systemService = SystemService()
    /**
     * Used by getSchedule to request the player schedule.
     */
    var playerApi = PlayerPlatformApi()
    var slideApi = SlidePlatformApi()
    var mediaLibraryItemApi = MediaLibraryItemPlatformApi()
    /**
     * Reads the player configuration, decides whether content has expired and persists the final
     * content state in saveState.
     */
    var playerService = PlayerService()


    // METHODS

    fun execute(fireDate: LocalDateTime, data: ContentTask.ContentTaskData?) {
        // The update decision is made first; the disk check below only matters when an update is
        // actually needed.
        val updateNeededState = this.getUpdateNeededState(data)
        // Read unconditionally; the double-bang below throws if no storage information is
        // available, and the exception leaves execute without reaching the retry logic of
        // executeUpdate.
        val storageInformation = this.systemService.storageDiskFull

        // Three outcomes: nothing to do, disk too full to update, or run the update; the disk flag
        // is compared with true because it is nullable.
        if (!updateNeededState.needed) {
            Logger.simple("Content update: no update available")
        } else if (storageInformation!!.disk1AlmostFull == true) {
            Logger.warn(LogConstants.BackendContent, "Free disk space is ${StringHelper.fileSizeToString(
                storageInformation.disk1Free,
                ByteCategory.MegaByte)} , which is below the minimum of ${TimeAndNumberConstants.contentCleanUpDiskMinimumFreeSpacePercentage} percent free space, so updating content is not possible")
        } else {
            // Startup runs are forced by getUpdateNeededState, so the log separates them from a
            // genuine expired-content update.
            if (data?.startup == true) {
                Logger.simple("Content update: forced content update (because of startup)")
            } else {
                Logger.simple("Content update: update available")
            }

            // The wish id is passed through so saveState can record which content version this run
            // satisfied.
            this.executeUpdate(updateNeededState.contentVersionWishId)
        }
    }

    /**
     * Runs the whole update pipeline; the order matters because each step reads ProcessContainer
     * fields the previous steps filled, and any exception in the early steps lands in the outer
     * catch, which schedules a delayed heartbeat.
     */
    private fun executeUpdate(contentVersionWishId: String?) {

        try {
            Logger.info(LogConstants.BackendContent, "Update available")

            // A new container per run, so lists and the schedule result from a previous run never
            // leak into this one.
            this.processContainer = ProcessContainer()

            Logger.info(LogConstants.BackendContent, "Ensuring directories")
            // Removing the temporary directory before recreating it discards leftovers from a run
            // that failed before cleanup.
            FileService.remove(this.contentDirectoryTemporary)
            FileService.ensureDir(this.contentDirectoryTemporary)
            FileService.ensureDir(this.contentDirectoryTemporaryMediaLibraryItems)
            FileService.ensureDir(this.contentDirectoryTemporarySlides)
            FileService.ensureDir(this.contentDirectorySchedules)
            FileService.ensureDir(this.contentDirectorySlides)
            FileService.ensureDir(this.contentDirectoryMediaLibraryItems)

            // Must run before readCurrentUsages and determineAndDownloadNewSlides, which rely on
            // the schedule result and the usage lists respectively.
            this.getSchedule()

            // Fills schedules, media library items and slides from disk;
            // determineAndDownloadNewSlides then merges the downloaded schedule into these same
            // lists.
            this.readCurrentUsages()

            // Downloads only slides that are scheduled and flagged for download; failures of
            // single slides are logged inside and do not throw here.
            this.determineAndDownloadNewSlides()

            Logger.info(LogConstants.BackendContent, "Force execution of data sources")
            try {
                // Writes zone files before usages are computed; determineNewUsages then writes the
                // usage slides file that deriveSlideCapabilities reads, so this order is required.
                this.updateZoneSchedules()
                this.determineNewUsages()
                this.deriveSlideCapabilities()
                this.saveState(contentVersionWishId)

                Logger.info(LogConstants.BackendContent, "Removing temporary directory")
                FileService.remove(this.contentDirectoryTemporary)

                ScheduleService.reset()

                Logger.info(LogConstants.BackendContent, "Fire heartbeat task")
                ViewApplication.taskScheduler.fireJob(TaskSchedulerTasks.Heartbeat)

                // A fully successful pass clears the failure count so the next failure starts
                // again at one base interval.
                exceptionCounter = 0
            } catch(exception: Exception) {
                // Failures inside this inner block are handled here and execution continues with
                // the data source request below.
                exceptionCounter++
                val nextRetryIn = TimeAndNumberConstants.contentUpdateScheduleExceptionRetryInterval.toMillis() * (min(
                    exceptionCounter,
                    5).toLong())
                // Example: on the seventh consecutive failure min(7, 5) gives 5, so the heartbeat
                // is scheduled five base intervals later; the message shows that delay divided by
                // 1000 as seconds.
                Logger.error(LogConstants.BackendContent, "Exception occurred while downloading/processing new content (exception count: ${
                    exceptionCounter
                }). Trying it again in ${nextRetryIn / 1000} seconds", exception)

                // The heartbeat is fired with a delay instead of retrying directly.
                ViewApplication.taskScheduler.fireJob(TaskSchedulerTasks.Heartbeat, nextRetryIn)
            }

            // propagate data source requests
            ViewApplication.taskScheduler.fireJob(TaskSchedulerTasks.DataSourceExecution,
                null,
                DataSourceExecutionTask().Data(ArrayList(mainJsonBuilder.fromJson<List<PlayerScheduleZone?>>(
                    this.processContainer.schedules.filter { it.usedByLatestContentUpdate }
                        .map {
                            // Only zones still present in the latest schedule are sent; the list
                            // is serialized and parsed back, so the period filtering below works
                            // on new objects and leaves the zones held in
                            // processContainer.schedules untouched.
                            it.zone
                        }
                        .toJson(),
                    object : TypeToken<List<PlayerScheduleZone?>>() {}.type)
                    .apply {
                        // Both bounds are taken at nearly the same moment; afterExecutionRange is
                        // now plus the data source execution range.
                        val now = LocalDateTime.now()
                        val afterExecutionRange = LocalDateTime.now().plus(TimeAndNumberConstants.dataSourceExecutionRange)

                        this.forEach {
                            it!!.periods = it.periods!!.filter {
                                // Keeps periods that have not ended yet and start no later than
                                // the end of the range; for example with now at 10:00, a period
                                // ending at 09:30 is dropped, and a period starting after 10:00
                                // plus the range is dropped as well.
                                val executeThisPeriod = (now.isEqual(it.end) || now.isBefore(it.end)) && (it.start.isEqual(afterExecutionRange) || it.start.isBefore(afterExecutionRange))

                                executeThisPeriod
                            }
                        }
                    }
                    .filter {
                        // Zones left without any period are not sent to the data source job at
                        // all.
                        it!!.periods!!.isNotEmpty()
                    }
                    .map {
                        // Converts the nullable element type to non-null for the task data list;
                        // entries reaching here were already dereferenced in the filter above.
                        it!!
                    })),
                TaskSchedulerFireJobCallbacks(success = {}, `catch` = {}) {}
            )

            // These steps run again after the data source job is fired; if the inner block failed,
            // this pass repeats zone writes, usage updates and state saving outside that catch, so
            // a second failure reaches the outer catch.
            this.updateZoneSchedules()
            this.determineNewUsages()
            this.saveState(contentVersionWishId)

            Logger.info(LogConstants.BackendContent, "Removing temporary directory")
            FileService.remove(this.contentDirectoryTemporary)

            ScheduleService.reset()

            Logger.info(LogConstants.BackendContent, "Fire heartbeat task")
            ViewApplication.taskScheduler.fireJob(TaskSchedulerTasks.Heartbeat)

            // Reached only when everything above completed, so the shared counter is cleared.
            exceptionCounter = 0
        } catch(exception: Exception) {
            // Same backoff as the inner handler: the delay is the base interval times min(count,
            // 5).
            exceptionCounter++
            val nextRetryIn = TimeAndNumberConstants.contentUpdateScheduleExceptionRetryInterval.toMillis() * (min(
                exceptionCounter,
                5).toLong())
            Logger.error(LogConstants.BackendContent, "Exception occurred while downloading/processing new content (exception count: ${
                exceptionCounter
            }). Trying it again in ${nextRetryIn / 1000} seconds", exception)

            ViewApplication.taskScheduler.fireJob(TaskSchedulerTasks.Heartbeat, nextRetryIn)
        }
    }

    /**
     * Returns whether an update is needed together with the configured content version wish id; a
     * missing configuration file throws because of the double-bang.
     */
    private fun getUpdateNeededState(data: ContentTask.ContentTaskData?): UpdateNeededState {

        val playerConfiguration = this.playerService.getConfigurationFromFile()!!
        val contentVersionWishId = playerConfiguration.contentVersionWishId

        // Starts as not needed; exactly one of the branches below sets the final value.
        val result = UpdateNeededState(false, contentVersionWishId)

        // A startup run always updates, regardless of whether the content has expired.
        if (data?.startup == true) {
            Logger.info(LogConstants.BackendContent, "Executing content update because of startup")
            result.needed = true
        } else {
            // Otherwise the decision is delegated to PlayerService with the configured wish id.
            result.needed = this.playerService.getContentExpired(playerConfiguration.contentVersionWishId)
        }

        return result
    }

    /**
     * Requests the schedule from today's midnight up to midnight plus the configured schedule
     * range, both formatted as ISO date-time, in the device's local time zone.
     */
    private fun getSchedule() {
        Logger.info(LogConstants.BackendContent, "Downloading schedule")

        // A new SystemService is created here rather than using the systemService field.
        val generalInformation = SystemService().getGeneralInformation()
        val request = PlayerScheduleStructureRequest(LocalDateTime.now()
            .toLocalDate()
            .atStartOfDay()
            .format(DateTimeFormatter.ISO_DATE_TIME), LocalDateTime.now()
            .toLocalDate()
            .atStartOfDay()
            .plus(TimeAndNumberConstants.contentUpdateScheduleRange)
            .format(DateTimeFormatter.ISO_DATE_TIME), generalInformation.localTimeZone)
        // Synchronous call; network errors propagate as exceptions into executeUpdate.
        val result = this.playerApi.schedule(request)

        // A missing response body throws, which aborts the run through the outer catch in
        // executeUpdate.
        this.processContainer.result = result.body()!!
    }

    /**
     * Rebuilds the usage lists from what is on disk; the records start without schedules or slide
     * links, and determineAndDownloadNewSlides and the background image scan attach those.
     */
    private fun readCurrentUsages() {
        Logger.info(LogConstants.BackendContent, "Reading schedule depending usages")

        // Each schedule file name encodes channel and zone, as written by
        // determineAndDownloadNewSlides.
        val schedules = FileService.readDir(this.contentDirectorySchedules)
        this.processContainer.schedules = ArrayList()

        for (schedule in schedules) {
            // Example: a file named c1_z2 with a JSON extension yields channel id c1 and zone id
            // z2, the part before the first dot.
            val streams = schedule.split('_')
            // Stored schedules start with no zone and both flags false; those still in the new
            // schedule are flagged used later, and the rest are deleted by updateZoneSchedules.
            this.processContainer.schedules.add(UsageSchedule(streams[0],
                streams[1].split('.')[0],
                null,
                "${this.contentDirectorySchedules}/$schedule",
                false,
                false))
        }

        // One record per file in the media library folder, each starting with an empty list of
        // slides that use it.
        val mediaLibraryItems = ArrayList<UsageMediaLibraryItem>()
        val mediaLibraryItemsDir = FileService.readDir(this.contentDirectoryMediaLibraryItems)
        Logger.info(LogConstants.BackendContent, "Found ${mediaLibraryItemsDir.size} media library items")
        for (mediaLibraryItem in mediaLibraryItemsDir) {
            val mediaLibraryItemFile = "${this.contentDirectoryMediaLibraryItems}/$mediaLibraryItem"
            mediaLibraryItems.add(UsageMediaLibraryItem(true,
                LocalDateTime.now(),
                LocalDateTime.now()
                    .plus(TimeAndNumberConstants.contentCleanUpOrphanedExpirationSlides),
                mediaLibraryItem,
                false,
                false,
                mediaLibraryItemFile,
                ArrayList()))
        }
        // Assigned before slides are scanned, because the scan below and
        // downloadMediaLibraryItemInternal search and extend this list.
        this.processContainer.mediaLibraryItems = mediaLibraryItems

        // One usage record per slide folder; the folder name is used as the slide's version id so
        // downloads can match it later.
        val slides = ArrayList<UsageSlide>()

        val slidesDir = FileService.readDir(this.contentDirectorySlides)
        Logger.info(LogConstants.BackendContent, "Found ${slidesDir.size} slides")
        for (slide in slidesDir) {
            val slideFileLocation = "${this.contentDirectorySlides}/$slide"
            val backgroundImages = ArrayList<MediaLibraryItemList>()

            // A slide folder without a form aborts the whole update run, since the exception is
            // not caught in this method.
            if(!FileService.pathExists("$slideFileLocation/${FileNameConstants.form}")) {
                throw Exception("Form not found, so cannot read this file")
            }

            // A missing or unreadable form also throws via the double-bang below.
            val formJSON = FileService.readFile("$slideFileLocation/${FileNameConstants.form}")
            val form = (if (formJSON != null) mainJsonBuilder.fromJson<SlideForm>(formJSON, object : TypeToken<SlideForm>() {}.type)
            else null)!!

            // The folder name goes into the version id position, matching how new slides are keyed
            // by version id in determineAndDownloadNewSlides.
            val slideObject = UsageSlide(true,
                LocalDateTime.now(),
                LocalDateTime.now().plus(TimeAndNumberConstants.contentCleanUpOrphanedExpirationSlides),
                UsageSlideSlide(slide, form.name, null),
                false,
                false,
                slideFileLocation,
                ArrayList())

            // Added before its images are checked, so the slide is listed even if a media item has
            // to be redownloaded.
            slides.add(slideObject)

            // do for every resolution
            form.resolutions.forEach {
                // Resolution backgrounds are serialized and parsed back to get a typed
                // MediaLibraryItemList.
                val resolutionBackgroundImage = it.backgroundImage

                val backgroundImage = if (resolutionBackgroundImage != null) mainJsonBuilder.fromJson<MediaLibraryItemList?>(
                    resolutionBackgroundImage.toJson(), object : TypeToken<MediaLibraryItemList?>() {}.type)
                else null

                if (backgroundImage != null) {
                    backgroundImages.add(backgroundImage)
                }

                // do for every layer
                form.layers.forEach {
                    // A direct cast: a background of another type throws and aborts the run.
                    val layerBackgroundImage = it.styles.backgroundImage as MediaLibraryItemList?

                    if (layerBackgroundImage != null) {
                        backgroundImages.add(layerBackgroundImage)
                    }

                    // do for every widget
                    it.widgets.forEach {
                        // do for every widget parameter that is of the type 'Pictures' or 'Videos'
                        it.widgetForm.parameters.filter {
                            // Only Pictures and Videos parameters can reference media library
                            // items.
                            it.parameter.component == ParameterComponentConstants.picturesParameterComponent || it.parameter.component == ParameterComponentConstants.videosParameterComponent
                        }.forEach { parameter ->
                            val parameterPropertyValue = mainJsonBuilder.fromJson<MediaLibraryItemsParameterProperties>(
                                parameter.parameter.properties.toJson(),
                                object : TypeToken<MediaLibraryItemsParameterProperties>() {}.type)

                            if (parameterPropertyValue.value != null) {
                                // The parsed value is cast to the media items value type; only its
                                // item is used.
                                val item = (parameterPropertyValue.value!! as MediaLibraryItemsParameterPropertyValue).item

                                if (item != null) {
                                    backgroundImages.add(item)
                                }
                            }
                        }
                    }
                }
            }

            // check if all background images still exist (also against the medialibraryitemlist)
            for (backgroundImage in backgroundImages) {
                // Matches by file name with extension, the same key used for files in the media
                // library folder.
                val usageMediaLibraryItem = this.processContainer.mediaLibraryItems.firstOrNull {
                    it.mediaLibraryItem == backgroundImage.fileNameWithExtension
                }

                if (usageMediaLibraryItem != null) {
                    // Links the slide folder name to the item so
                    // determineNewUsagesMediaLibraryItems can decide whether the item is still
                    // used.
                    usageMediaLibraryItem.slides.add(slide)
                } else {
                    Logger.warn(LogConstants.BackendContent, "Slide ${
                        slide
                    } needs media library item ${
                        backgroundImage
                    }.fileNameWithExtension, but this is not existing on disk. Redownloading it right away.")
                    // Downloads the missing item immediately; on success it also registers the
                    // slide on the new usage record.
                    val downloadSucceeded = this.downloadMediaLibraryItemInternal(slideObject, backgroundImage)

                    if (!downloadSucceeded) {
                        Logger.warn(LogConstants.BackendContent, "Unable to redownload ${backgroundImage.fileNameWithExtension
                        }, skipping it for now")
                    }
                }
            }

            // The slide's item list is rewritten from the fresh scan rather than trusted from the
            // previous run.
            FileService.remove("${slideFileLocation}/${FileNameConstants.usageMediaLibraryItems}")

            val writeResult = FileService.writeJSON("${slideFileLocation}/${FileNameConstants.usageMediaLibraryItems}",
                backgroundImages)

            // If the list cannot be written the slide folder is deleted, while the slide's usage
            // record remains in the list built above.
            if (!writeResult) {
                Logger.warn(LogConstants.BackendContent, "- Reading slide ${slide} failed, deleting folder so that it will be redownloaded")
                FileService.remove("${this.contentDirectorySlides}/$slide")
            }
        }
        // Replaces the container list only after all folders are read; the scan above reads
        // mediaLibraryItems, not slides.
        this.processContainer.slides = slides
    }

    /**
     * Merges the downloaded schedule into the usage lists and downloads slides that are scheduled
     * and flagged for download; the return value is always null.
     */
    private fun determineAndDownloadNewSlides(): Any? {
        // Clears the storage token fields on IdentityPlatformApi before this run's downloads
        // start.
        IdentityPlatformApi._storageFileSystemToken = null
        IdentityPlatformApi._storageAzureTokens = HashMap()

        Logger.info(LogConstants.BackendContent, "Identity which slides needs to be downloaded")

        // Everything below runs once per channel, including the download step at the end of this
        // loop body.
        this.processContainer.result.channels.forEach {
            it.zones.forEach {
                // Gap periods are removed from the schedule result itself, so later steps, saved
                // zone files and the data source request never see them.
                it.periods = it.periods!!.filter { !it.isGap }
            }

            for (zone in it.zones) {
                // Existing schedule records are matched by channel and zone id.
                val res = this.processContainer.schedules.firstOrNull {
                    it.channelId == zone.channelId &&
                            it.zoneId == zone.zoneId
                }

                // A known zone gets the new zone data and is kept; an unknown one is created with
                // both flags set, so updateZoneSchedules logs it as added.
                if (res != null) {
                    res.zone = zone
                    res.usedByLatestContentUpdate = true
                } else {
                    this.processContainer.schedules.add(UsageSchedule(zone.channelId,
                        zone.zoneId,
                        zone,
                        "${this@ContentService.contentDirectorySchedules}/${zone.channelId}_${zone.zoneId}${FileNameConstants.jsonExtension}",
                        true,
                        true))
                }

                for (period in zone.periods!!) {
                    for (playlist in period.playlists) {
                        for (slideVersion in playlist.slideVersions) {
                            // Slides are matched by version id; slides from disk use their folder
                            // name as version id.
                            val slide = this.processContainer.slides.firstOrNull {
                                it.slide.versionId == slideVersion.id
                            }

                            if (slide != null) {
                                val schedule = slide.schedules.firstOrNull {
                                    it.channelId == zone.channelId &&
                                            it.zoneId == zone.zoneId
                                }

                                // A slide played in several periods or playlists of the same zone
                                // gets that zone only once.
                                if (schedule == null) {
                                    slide.schedules.add(slide.Schedule(zone.channelId, zone.zoneId))
                                }
                            } else {
                                // A slide not on disk gets a new record with the version's file
                                // location, stored under contentDirectorySlides by version id, and
                                // this zone as its first schedule.
                                this.processContainer.slides.add(UsageSlide(
                                    false,
                                    null,
                                    null,
                                    UsageSlideSlide(slideVersion.id!!, slideVersion.name, slideVersion.fileLocationWithVersion),
                                    true,
                                    false,
                                    this.contentDirectorySlides + "/" + slideVersion.id,
                                    ArrayList()).apply {
                                    this.schedules.add(this.Schedule(zone.channelId, zone.zoneId))
                                })
                            }
                        }
                    }
                }
            }

            // Slides with at least one schedule count as in use; disk slides no schedule
            // referenced stay unscheduled and become orphans later.
            val slidesInUse = this.processContainer.slides.filter {
                it.schedules.size > 0
            }

            // Only scheduled slides whose download flag is set are downloaded.
            val slidesToDownload = this.processContainer.slides.filter {
                it.schedules.size > 0 && it.slideLatestUpdateShouldDownload
            }

            if (slidesToDownload.isNotEmpty()) {
                Logger.info(LogConstants.BackendContent, "Need to download ${
                    slidesToDownload.size
                } of the current ${slidesInUse.size} slide(s) that are in use.")

                this.downloadSlides(slidesToDownload)
            } else {
                Logger.info(LogConstants.BackendContent, "All ${slidesInUse.size} slide(s) already downloaded")
            }
        }

        return null
    }

    /**
     * Adds network mode and, if missing, type to the forms of slides that are not orphaned,
     * reading the usage slides file that determineNewUsagesSlides writes, so it must run after
     * that step.
     */
    private fun deriveSlideCapabilities() {
        // Without a usage slides file there is nothing to patch.
        if (!FileService.pathExists("${this.contentDirectory}/${FileNameConstants.usageSlides}")) {
            return
        }

        val slidesJSON = FileService.readFile("${this.contentDirectory}/${FileNameConstants.usageSlides}")
        val slides = (if (slidesJSON != null) mainJsonBuilder.fromJson<ArrayList<UsageSlide>>(slidesJSON,
            object : TypeToken<ArrayList<UsageSlide>>() {}.type)
        else null)!!

        // Orphaned slides are skipped; their forms stay unchanged until cleanup.
        val slideLocations = slides
            .filter { !it.orphaned }
            .map { it.locationDisk }

        for (slideLocation in slideLocations) {
            val slideFormPath = "${
                slideLocation
            }/${
                FileNameConstants.form
            }"

            // Slides whose folder or form is missing or unparseable are skipped instead of failing
            // the run.
            if (!FileService.pathExists(slideFormPath)) {
                continue
            }

            val slideFormJSON = FileService.readFile(slideFormPath)

            val slideForm = (if (slideFormJSON != null) mainJsonBuilder.fromJson<SlideForm>(slideFormJSON,
                object : TypeToken<SlideForm>() {}.type)
            else null) ?: continue

            // Recomputed on every run, because it depends on which media files are currently
            // present.
            slideForm.networkMode = this.determineSlideNetworkMode(slideForm)

            // An existing type is kept; only forms without a type are classified.
            if (slideForm.type == null) {
                slideForm.type = this.determineSlideType(slideForm)
            }

            // Overwrites the form in place in the final slide folder.
            FileService.writeJSON(slideFormPath, slideForm)
        }
    }

    /**
     * Returns InternetDependant as soon as one widget needs the network, otherwise Any; the scan
     * stops at the first match.
     */
    private fun determineSlideNetworkMode(slideForm: SlideForm): SlideFormNetworkMode {
        for (slideFormLayer in slideForm.layers) {
            for (slideFormWidget in slideFormLayer.widgets) {
                val defaultWidget = slideFormWidget.widgetForm.defaultWidget

                // Vimeo, YouTube and IFrame default widgets always count as internet dependant.
                if (defaultWidget != null && arrayOf(
                        DefaultWidgetType.Vimeo,
                        DefaultWidgetType.Youtube,
                        DefaultWidgetType.IFrame)
                        .contains(defaultWidget.type)) {
                    return SlideFormNetworkMode.InternetDependant
                }

                for (parameter in slideFormWidget.widgetForm.parameters) {
                    val property = parameter.parameter

                    // Only Videos parameters are checked; a video whose media file is not in the
                    // media library folder counts as internet dependant, while a Pictures
                    // parameter never does.
                    if (property.component == ParameterComponentConstants.videosParameterComponent) {
                        val propertyValue = property.properties.value
                        // The raw value is serialized and parsed back to reach its item.
                        val value = if (propertyValue != null) mainJsonBuilder.fromJson<MediaLibraryItemsParameterPropertyValue>(
                            propertyValue.toJson(), object : TypeToken<MediaLibraryItemsParameterPropertyValue>() {}.type)
                        else null
                        val mediaLibraryItem = value?.item?.fileNameWithExtension

                        if (mediaLibraryItem != null && !FileService.pathExists("${this.contentDirectoryMediaLibraryItems}/${value!!.item!!.fileNameWithExtension}")) {
                            return SlideFormNetworkMode.InternetDependant
                        }
                    }
                }
            }
        }

        return SlideFormNetworkMode.Any
    }

    /**
     * A slide is classed as DSTemplate only if it has exactly one layer with exactly one widget
     * whose widget form id matches the fixed literal, compared ignoring case; every other shape is
     * Standard.
     */
    private fun determineSlideType(slideForm: SlideForm): SlideFormType {
        if (slideForm.layers.singleOrNull()?.widgets?.singleOrNull()?.widgetForm?.id?.equals("", true) == true) {
            return SlideFormType.DSTemplate
        }

        return SlideFormType.Standard
    }

    /**
     * Writes every schedule used by the latest content to its zone file and deletes files of
     * unused schedules; used records always have a zone, set in determineAndDownloadNewSlides.
     */
    private fun updateZoneSchedules() {
        Logger.info(LogConstants.BackendContent, "Updating schedules (add/update/remove)")

        val schedules = this.processContainer.schedules

        // create non existing schedules
        val added = schedules.filter { it.usedByLatestContentUpdate && it.addedByLatestContentUpdate }
        if (added.isNotEmpty()) {
            Logger.info(LogConstants.BackendContent, "Adding ${added.size} schedules")
            added.forEach { FileService.writeJSON(it.locationDisk, it.zone!!) }
        }

        val update = schedules.filter { it.usedByLatestContentUpdate && !it.addedByLatestContentUpdate }
        if (update.isNotEmpty()) {
            Logger.info(LogConstants.BackendContent, "Updating ${update.size} schedules")
            update.forEach { FileService.writeJSON(it.locationDisk, it.zone!!) }
        }

        // clean up non used schedules
        val remove = schedules.filter { !it.usedByLatestContentUpdate }
        if (remove.isNotEmpty()) {
            remove.forEach { FileService.remove(it.locationDisk) }
        }
    }

    /**
     * Slides must be processed first, because media library items are judged against the slides
     * that are not orphaned.
     */
    private fun determineNewUsages() {
        this.determineNewUsagesSlides()
        this.determineNewUsagesMediaLibraryItems()
    }

    /**
     * Updates orphan state from the schedules attached in this run and rewrites the usage slides
     * file.
     */
    private fun determineNewUsagesSlides() {
        this.processContainer.slides.forEach { slide ->
            if (slide.schedules.isNotEmpty()) {
                // A scheduled slide is no longer orphaned, and its orphan timestamps are cleared.
                slide.orphaned = false
                slide.orphanedSince = null
                slide.orphanedCleanUpAt = null
            } else {
                // Already orphaned slides keep their original timestamps, so repeated runs do not
                // push back their cleanup time.
                if (!slide.orphaned) {
                    Logger.info(LogConstants.BackendContent, "Slide ${
                        slide.slide.versionId
                    } is orphan now (not used with current content)")

                    slide.orphaned = true
                    slide.orphanedSince = LocalDateTime.now()
                    // The cleanup time is now plus the slide orphan expiration.
                    slide.orphanedCleanUpAt = LocalDateTime.now()
                        .plus(TimeAndNumberConstants.contentCleanUpOrphanedExpirationSlides)
                }
            }
        }

        // The file is removed before writing, so the list is always replaced rather than merged.
        FileService.remove("${this.contentDirectory}/${FileNameConstants.usageSlides}")
        FileService.writeJSON("${this.contentDirectory}/${FileNameConstants.usageSlides}", this.processContainer.slides)
    }

    /**
     * Keeps on each media library item only the slide ids of slides that are not orphaned, then
     * updates its orphan state and rewrites the usage file.
     */
    private fun determineNewUsagesMediaLibraryItems() {
        // Despite its name, this holds the slides that are not orphaned.
        val orphanedSlides = this.processContainer.slides.filter { !it.orphaned }

        this.processContainer.mediaLibraryItems.forEach { mediaLibraryItem ->
            mediaLibraryItem.slides = ArrayList(mediaLibraryItem.slides.filter { x ->
                orphanedSlides.any { y -> y.slide.versionId.equals(x) }
            })

            if (mediaLibraryItem.slides.isNotEmpty()) {
                mediaLibraryItem.orphaned = false
                mediaLibraryItem.orphanedSince = null
                mediaLibraryItem.orphanedCleanUpAt = null
            } else {
                // As with slides, only the first transition to orphan sets the timestamps.
                if (!mediaLibraryItem.orphaned) {
                    Logger.info(LogConstants.BackendContent, "Media library item ${
                        mediaLibraryItem.mediaLibraryItem
                    } is orphan now (not used with current content)")

                    mediaLibraryItem.orphaned = true
                    mediaLibraryItem.orphanedSince = LocalDateTime.now()
                    // Items use their own expiration constant, distinct from the slide one.
                    mediaLibraryItem.orphanedCleanUpAt = LocalDateTime.now()
                        .plus(TimeAndNumberConstants.contentCleanUpOrphanedExpirationMediaLibraryItems)
                }
            }
        }

        FileService.remove("${this.contentDirectory}/${FileNameConstants.usageMediaLibraryItems}")
        FileService.writeJSON("${this.contentDirectory}/${FileNameConstants.usageMediaLibraryItems}", this.processContainer.mediaLibraryItems)
    }

    /**
     * Builds the content state from the wish id, the current time and the schedule window, then
     * hands it to PlayerService to persist.
     */
    private fun saveState(contentVersionWishId: String?): PlayerScheduleState {
        val zones = PlayerScheduleState(contentVersionWishId,
            LocalDateTime.now().format(DateTimeFormatter.ISO_DATE_TIME),
            this.processContainer.result.start,
            this.processContainer.result.end,
            ArrayList())

        // Channels without zones are skipped, since the name is read from the first zone.
        this.processContainer.result.channels.filter { it.zones.isNotEmpty() }.forEach { channel ->
            zones.channels.add(zones.Channel(
                channel.zones[0].channelName,
                ArrayList()).apply {
                // Only zone names are stored for each channel.
                this.zones = channel.zones.map { zone -> this.Zone(zone.zoneName) }
            })
        }

        return this.playerService.saveContent(zones)
    }

    /**
     * Downloads each slide into its temporary folder, resolves its media and data source settings,
     * then swaps it into place; each slide has its own try block, so one failure only marks that
     * slide as unsuccessful.
     */
    private fun downloadSlides(slidesToDownload: List<UsageSlide>) {

        for (slide in slidesToDownload) {
            try {
                // Temporary and final folders are both named after the slide's version id.
                val temporarySlideLocation = this.contentDirectoryTemporarySlides + "/" + slide.slide.versionId
                val temporarySlideFormFileLocation = "${
                    temporarySlideLocation
                }/${
                    FileNameConstants.form
                }"
                val temporarySlideMediaLibraryItemsFileLocation = "${
                    temporarySlideLocation
                }/${
                    FileNameConstants.usageMediaLibraryItems
                }"
                val slideLocation = this.contentDirectorySlides + "/" + slide.slide.versionId
                // Collects the names of media library items downloaded or already available for
                // this slide; failed items are not recorded.
                val mediaLibraryItems = ArrayList<String>()

                // create empty folder in temporary location
                FileService.ensureDir(temporarySlideLocation)

                // get slide form
                val stream = FileOutputStream(temporarySlideFormFileLocation)
                // The slide form is written straight into the temporary form file and read back
                // below.
                this.slideApi.downloadSlide(slide.slide, stream)

                val form = FileService.readFile(temporarySlideFormFileLocation)
                // A form that cannot be read throws and fails only this slide.
                val slideForm = (if (form != null) mainJsonBuilder.fromJson<SlideForm>(form, object : TypeToken<SlideForm>() {}.type)
                else null)!!

                // get all media library item names
                slideForm.resolutions.forEach { resolution ->
                    val resolutionBackgroundImage = resolution.backgroundImage

                    // Same serialize-and-parse step as in readCurrentUsages, giving a typed item.
                    val backgroundImage = if (resolutionBackgroundImage != null) mainJsonBuilder.fromJson<MediaLibraryItemList?>(
                        resolutionBackgroundImage.toJson(), object : TypeToken<MediaLibraryItemList?>() {}.type)
                    else null

                    if (backgroundImage == null) {
                        // do nothing
                    } else if (!this.downloadMediaLibraryItemInternal(slide, backgroundImage)) {
                        Logger.warn(LogConstants.BackendContent, "Failed download: background image of slide '${
                            (slideForm.name)
                        }'")
                    } else {
                        mediaLibraryItems.add(backgroundImage.fileNameWithExtension)
                    }
                }
                slideForm.layers.forEach { layer ->
                    val layerBackgroundImage = layer.styles.backgroundImage

                    val backgroundImage = if (layerBackgroundImage != null) mainJsonBuilder.fromJson<MediaLibraryItemList?>(
                        layerBackgroundImage.toJson(), object : TypeToken<MediaLibraryItemList?>() {}.type)
                    else null

                    if (backgroundImage == null) {
                        // do nothing
                    } else if (!this.downloadMediaLibraryItemInternal(slide, backgroundImage)) {
                        Logger.warn(LogConstants.BackendContent, "Failed download: background image of layer '${
                            (layer.name)
                        }' of slide '${
                            (slideForm.name)
                        }' ")
                    } else {
                        mediaLibraryItems.add(backgroundImage.fileNameWithExtension)
                    }

                    // For each widget, data source settings are merged, library URLs redirected,
                    // media parameters resolved and downloaded, and the data source form written
                    // out.
                    layer.widgets.forEach { widget ->
                        val dataSource = widget.widgetForm.dataSourceConfiguration.dataSourceForm

                        if(dataSource != null) {
                            // Configuration parameters are copied onto the data source parameters
                            // by property name; the widget's own values are copied next, so they
                            // win on the same name.
                            widget.widgetForm.dataSourceConfiguration.dataSourceParameters!!.forEach {
                                dataSource.parameters.firstOrNull { parameter -> parameter.parameter.properties.propertyName == it.parameter.properties.propertyName }?.value = it.value
                            }

                            widget.dataSourceParameters!!.forEach {
                                dataSource.parameters.firstOrNull { parameter -> parameter.parameter.properties.propertyName == it.parameter.properties.propertyName }?.value = it.value
                            }

                            // The merged parameters move onto the widget, and the data source form
                            // is removed from the widget form because it is stored separately
                            // below.
                            widget.widgetForm.dataSourceConfiguration.dataSourceForm = null
                            widget.widgetForm.dataSourceConfiguration.dataSourceParameters = null
                            widget.dataSourceParameters = dataSource.parameters
                        }

                        widget.widgetForm.libraries.forEach {
                            it.files.forEach {
                                // URLs containing the assets path are redirected to the player's
                                // own IP on port 8082; for example, a URL ending in the assets
                                // path followed by js/a.js becomes the local player assets path
                                // followed by js/a.js.
                                val index = it.url.indexOf("/assets")

                                if (index >= 0) {
                                    it.url = "http://${
                                        ConfigurationManager.value!!.ownIp
                                    }:8082/player/assets${
                                        it.url.substring(index + "/assets".length)
                                    }"
                                }
                            }
                        }

                        widget.widgetForm.parameters.filter {
                            it.parameter.component == ParameterComponentConstants.picturesParameterComponent || it.parameter.component == ParameterComponentConstants.videosParameterComponent
                        }.forEach { parameter ->
                            print(parameter)

                            // The parameter properties are parsed into a typed form so the value
                            // can be replaced.
                            val propertyValue = mainJsonBuilder.fromJson<MediaLibraryItemsParameterProperties>(
                                parameter.parameter.properties.toJson(),
                                object : TypeToken<MediaLibraryItemsParameterProperties>() {}.type)
                            val widgetParameter = widget.widgetParameters.firstOrNull { it.parameter.properties.propertyName == propertyValue.propertyName }
                            val widgetParameterValue = widgetParameter?.value

                            // The widget's parameter value with the same property name overrides
                            // the form's default.
                            if (widgetParameterValue != null) {
                                propertyValue.value = mainJsonBuilder.fromJson<MediaLibraryItemsParameterPropertyValue>(
                                    widgetParameter!!.value.toJson(),
                                    object : TypeToken<MediaLibraryItemsParameterPropertyValue>() {}.type)
                            }

                            // Retrieve properties value from resolution
                            val resolutionLayer = slideForm.resolutions.first().layers.firstOrNull { it.id == layer.id }!!
                            val resolutionWidget = resolutionLayer.widgets.firstOrNull { it.id == widget.id }!!
                            val resolutionWidgetParameter = resolutionWidget.widgetParameters.firstOrNull { it.parameter.properties.propertyName == propertyValue.propertyName }

                            // A value from the first resolution overrides the widget value, so the
                            // resolution has the final say.
                            if (resolutionWidgetParameter != null) {
                                propertyValue.value = mainJsonBuilder.fromJson<MediaLibraryItemsParameterPropertyValue>(
                                    resolutionWidgetParameter.value.toJson(),
                                    object : TypeToken<MediaLibraryItemsParameterPropertyValue>() {}.type)
                            }

                            if (propertyValue.value == null) {
                                // do nothing
                            } else {
                                // The value is parsed once more to get the item regardless of
                                // which source supplied it.
                                val propertyValueValue = mainJsonBuilder.fromJson<MediaLibraryItemsParameterPropertyValue>(
                                    propertyValue.value!!.toJson(),
                                    object : TypeToken<MediaLibraryItemsParameterPropertyValue>() {}.type)
                                val item = (propertyValueValue).item

                                if (item == null) {
                                    // do nothing
                                } else if (!this.downloadMediaLibraryItemInternal(slide, item)) {
                                    Logger.warn(LogConstants.BackendContent, "Failed download: media library item of parameter '${
                                        (propertyValue.propertyName)
                                    }' on widget '${
                                        (widget.widgetForm.name)
                                    }' on layer '${
                                        (layer.name)
                                    }' of slide '${
                                        (slideForm.name)
                                    }'")
                                } else {
                                    mediaLibraryItems.add(item.fileNameWithExtension)
                                }
                            }

                            // The resolved properties are written back onto the parameter, so the
                            // saved form contains the final value.
                            parameter.parameter.properties = mainJsonBuilder.fromJson<ParameterProperties<Any>>(propertyValue.toJson(),
                                object : TypeToken<ParameterProperties<Any>>() {}.type)
                        }

                        if(dataSource != null) {
                            // Data source libraries get the same URL redirection as widget
                            // libraries.
                            dataSource.libraries.forEach {
                                it.files.forEach {
                                    val index = it.url.indexOf("/assets")

                                    if (index >= 0) {
                                        it.url = "http://${
                                            ConfigurationManager.value!!.ownIp
                                        }:8082/player/assets${
                                            it.url.substring(index + "/assets".length)
                                        }"
                                    }
                                }
                            }

                            // Each widget with a data source gets its own folder named by widget
                            // id, holding the merged data source form.
                            FileService.ensureDir("$temporarySlideLocation/data-sources")
                            FileService.ensureDir("$temporarySlideLocation/data-sources/${widget.id}")
                            FileService.writeJSON("$temporarySlideLocation/data-sources/${widget.id}/${FileNameConstants.form}",
                                dataSource)
                        }
                    }
                }

                // write all downloaded media library items to a file
                FileService.writeJSON(temporarySlideMediaLibraryItemsFileLocation, mediaLibraryItems)

                // write to slide form file in temporary location
                FileService.writeJSON(temporarySlideFormFileLocation, slideForm)

                // move whole slide folder from temporary location to final location
                FileService.remove(slideLocation)
                // The old final folder is removed first, so the moved folder fully replaces it.
                FileService.move(temporarySlideLocation, slideLocation)

                // mark that the slide download was successful
                slide.slideLatestUpdateShouldDownloadSuccessful = true

            } catch (exception: Exception) {
                // The exception is logged and the loop moves on to the next slide.
                slide.slideLatestUpdateShouldDownloadSuccessful = false
                Logger.error(LogConstants.BackendContent, "Downloading slide failed. Slide: ${(slide.toJson())}",
                    exception)
            }
        }
    }

    /**
     * Makes sure a media library item is available and registered for the requesting slide;
     * returns whether it can be used.
     */
    private fun downloadMediaLibraryItemInternal(slideToDownload: UsageSlide,
        mediaLibraryItem: MediaLibraryItemList): Boolean {
        val name = mediaLibraryItem.fileNameWithExtension
        // Looks only at items already in the container, that is those on disk at scan time or
        // downloaded earlier in this run.
        val existingMediaLibraryItem = this.processContainer.mediaLibraryItems.firstOrNull { it.mediaLibraryItem == name }

        // 1. Check in processContainer.mediaLibraryItems, if exists then return directly and append slide
        if (existingMediaLibraryItem != null) {
            Logger.info(LogConstants.BackendContent, "Media library item ${
                name
            } already available, ignore downloading")

            // The slide's version id is added, matching the slide ids compared in
            // determineNewUsagesMediaLibraryItems.
            existingMediaLibraryItem.slides.add(slideToDownload.slide.versionId)

            return true
        }

        // 2. Media library item not known, so needs to be downloaded
        val targetFileLocation = "${this.contentDirectoryMediaLibraryItems}/${
            name
        }"
        // Downloads go to the temporary folder first, so a failed download does not replace the
        // final file.
        val temporaryTargetFileLocation = "${this.contentDirectoryTemporaryMediaLibraryItems}/${
            name
        }"

        Logger.info(LogConstants.BackendContent, "Media library item ${
            name
        } not available, downloading it now")

        // The new record points at the final location and starts with no slides; it is only added
        // to the container after a successful download.
        val newUsageMediaLibraryItem = UsageMediaLibraryItem(false,
            null,
            null,
            name,
            true,
            false,
            targetFileLocation,
            ArrayList())

        // register the requesting slide on the new usage
        newUsageMediaLibraryItem.slides.add(slideToDownload.slide.versionId)

        // 3. Check if media library item already available on final location
        // -> If this is the case, then do not download it again
        if (FileService.pathExists(targetFileLocation)) {
            Logger.info(LogConstants.BackendContent, "Media library item ${
                name
            } already found at final location, so not downloading again")

            return newUsageMediaLibraryItem.mediaLibraryItemLatestUpdateShouldDownloadSuccessful
        }

        // 4. Do the actual downloading of media library item
        var stream: OutputStream? = null

        try {
            // The download call writes directly into this stream.
            stream = FileOutputStream(temporaryTargetFileLocation)
            this.mediaLibraryItemApi.downloadMediaLibraryItem(mediaLibraryItem, stream)

            // Any old final file is removed before the move, so the new download replaces it.
            FileService.remove(targetFileLocation)
            FileService.move(temporaryTargetFileLocation, targetFileLocation)

            // 5. If downloading succeeds, then add that mediaLibraryItem to processContainer.mediaLibraryItems
            newUsageMediaLibraryItem.mediaLibraryItemLatestUpdateShouldDownloadSuccessful = true

            // Registering the record lets later slides in the same run reuse the item without
            // downloading it again.
            this.processContainer.mediaLibraryItems.add(newUsageMediaLibraryItem)

            return newUsageMediaLibraryItem.mediaLibraryItemLatestUpdateShouldDownloadSuccessful
        } catch (exception: Exception) {
            // The stream is closed here when the download fails.
            stream?.close()
            // 6. If downloading fails, mark it as failed and log an error
            newUsageMediaLibraryItem.mediaLibraryItemLatestUpdateShouldDownloadSuccessful = false

            // No exception is passed to the logger, so only the item name is recorded.
            Logger.error(LogConstants.BackendContent,
                "Downloading media library item failed. MediaLibraryItem: fileNameWithExtension = ${
                    name
                }", null)

            // Returns false; the item is not added to the container, so a later slide asking for
            // it tries to download it again.
            return newUsageMediaLibraryItem.mediaLibraryItemLatestUpdateShouldDownloadSuccessful
        }
    }

    /**
     * Holds the state of one update run; the lateinit fields are set by getSchedule and
     * readCurrentUsages, and reading them before that throws.
     */
    inner class ProcessContainer {
        lateinit var mediaLibraryItems: ArrayList<UsageMediaLibraryItem>
        lateinit var result: PlayerSchedule
        lateinit var schedules: ArrayList<UsageSchedule>
        lateinit var slides: ArrayList<UsageSlide>
    }

    /**
     * Outcome of getUpdateNeededState: whether to update, and the wish id that saveState records.
     */
    inner class UpdateNeededState(var needed: Boolean, var contentVersionWishId: String?)
}
