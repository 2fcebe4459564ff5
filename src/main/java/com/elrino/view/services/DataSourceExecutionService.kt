/*
 * Runs the data sources of the slides shown in a fixed time window and stores their results on
 * disk. execute() collects slides from the schedule periods that overlap the window and keeps
 * those with a data-sources directory. For each data source it throttles by its usage definition
 * file and sends the form's script to the frontend socket server. result() then matches the
 * returned cache entries against known resources, downloads the new ones and rewrites the usage
 * file and a timestamped output file. The processContainer field carries one result's state from
 * result() into the identify helpers, so those helpers must run only after result() has set it.
 */
package com.elrino.view.services

import com.elrino.signagePlayerService.PlayerMode
import com.elrino.signagePlayerService.dataSourceExecution.DataSourceExecutable
import com.elrino.signagePlayerService.dataSourceExecution.DataSourceExecutablePlayer
import com.elrino.signagePlayerService.dataSourceExecution.DataSourceExecutionResult
import com.elrino.signagePlayerService.dataSourceExecution.DataSourceExecutionResultCacheItemExtended
import com.elrino.signagePlayerService.dataSourceExecution.DataSourceExecutionResultCacheParsed
import com.elrino.view.ConfigurationManager
import com.elrino.view.Logger
import com.elrino.view.ViewApplication
import com.elrino.view.constants.FileNameConstants
import com.elrino.view.constants.LogConstants
import com.elrino.view.constants.TimeAndNumberConstants
import com.elrino.view.helpers.FileHelper
import com.elrino.view.models.dataSource.DataSourceForm
import com.elrino.view.models.player.Player
import com.elrino.view.models.usage.UsageDataSourceExecution
import com.elrino.view.models.usage.UsageDataSourceExecutionResource
import com.elrino.view.taskScheduler.tasks.DataSourceExecutionTask
import com.google.gson.reflect.TypeToken
import unnamed.getMainJsonBuilder
import unnamed.isSameOrBefore
import unnamed.toJson

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.TimeoutException

class DataSourceExecutionService {

    /**
     * Only its getConfigurationFromFile() is used, to load the player at the start of execute().
     */
    val playerService = PlayerService()
    /**
     * Taken once when the instance is built, so the window and the executedLastAt value written by
     * result() both stay fixed at construction time however long execute() runs.
     */
    val executeFrom: LocalDateTime = LocalDateTime.now()
    /**
     * Window end is construction time plus dataSourceExecutionRange; a period counts when it
     * overlaps [executeFrom, executeTill], with both ends inclusive.
     */
    val executeTill: LocalDateTime = LocalDateTime.now().plus(TimeAndNumberConstants.dataSourceExecutionRange)
    /**
     * Set by execute(); execute() asserts it non-null for its tags, while result() reads its
     * profile null-safely.
     */
    var player: Player? = null

    /**
     * Without task data it falls back to every schedule from ScheduleService; each zone's periods
     * must be non-null or the assertion below throws.
     */
    fun execute(data: DataSourceExecutionTask.Data?) {

        val schedules = data?.schedules ?: ScheduleService.getAllSchedules()

        // get player (details from configuration file)
        this.player = playerService.getConfigurationFromFile()

        // get relevant active slides (taking the earliest period start per slide)
        val slides = arrayListOf<Slide>()
        // Each slide id is kept once, with the earliest start of any matching period, so slides
        // are later ordered by when they first appear in the window.
        schedules.forEach { zone ->
            zone.periods!!
                .filter { period -> !period.isGap }
                .filter { period -> executeFrom.isSameOrBefore(period.end) && period.start.isSameOrBefore(executeTill) }
                .forEach { period ->

                    period.playlists.forEach { playlist ->

                        if (playlist.slideVersions.count() > 1) {
                            // Sorts the schedule's own list in place by index; since sortBy is
                            // stable, this order decides the order of slides whose period starts
                            // are equal.
                            playlist.slideVersions.sortBy { it.index }
                        }

                        playlist.slideVersions.forEach { apSlide ->

                            val slide = slides
                                .firstOrNull { it.slideId == apSlide.id }

                            if (slide !== null) {
                                // Strictly earlier starts replace the stored one; for equal starts
                                // the first-seen entry stays.
                                if (period.start.isBefore(slide.periodStart)) {
                                    slide.periodStart = period.start
                                }
                            } else {
                                // hasDataSources starts false and is filled in by the directory
                                // check below.
                                slides += Slide(period.start, apSlide.id, false)
                            }
                        }
                    }
                }
        }

        if (slides.size > 1) {
            // Earliest period start first, e.g. starts 10:30, 09:00 and 10:00 are processed as
            // 09:00, 10:00, 10:30.
            slides.sortBy { it.periodStart }
        }

        // tries to determine which slides have data sources
        slides.forEach { slide ->
            val dataSourcesPath = "${ViewApplication.device.directories.content}/slides/${slide.slideId}/data-sources"
            // Only the directory's existence is checked; an empty directory still counts, and then
            // it yields zero data sources below.
            slide.hasDataSources = FileService.pathExists(dataSourcesPath)
        }

        Logger.info(LogConstants.BackendDataSourceExecution, "Currently ${slides.size} slides active, ${slides.count { it.hasDataSources }} has data source(s)")

        // remove slides that don't have any data sources (as we only want ones that do)
        val slidesClean = slides
            .filter { it.hasDataSources }

        // copy slides before looping through them
        val slidesCloned = ArrayList(slidesClean)

        // loop through each slide now that we think has data sources
        slidesCloned.forEach { slide ->

            val slideId = slide.slideId!!
            // Each entry of this directory is taken as a data source id, and is also used as the
            // widget id in result().
            val dataSourcesPath = "${ViewApplication.device.directories.content}/slides/${slideId}/data-sources"
            val dataSourcesIds = FileService.readDir(dataSourcesPath)

            Logger.info(LogConstants.BackendDataSourceExecution, "Slide $slideId (${dataSourcesIds.size} data source(s))")

            dataSourcesIds.forEach { dataSourceId ->

                val dataSourceExecutionResultPath = "${ViewApplication.device.directories.content}/slides/${slideId}/data-sources/${dataSourceId}"
                // Holds executedLastAt, the interval and the known resources; result() reads and
                // rewrites this same file.
                val dataSourceUsageDefinitionPath = "${dataSourceExecutionResultPath}/${FileNameConstants.dataSourceUsageResources}"
                val dataSourceFormPath = "${dataSourceExecutionResultPath}/${FileNameConstants.form}"

                // Declared var so it can be replaced by a fresh definition when it is missing or
                // could not be parsed.
                var dataSourceUsageDefinitionData = if (FileService.pathExists(dataSourceUsageDefinitionPath)) {
                    try {
                        val usage = FileService.readFile(dataSourceUsageDefinitionPath)
                        // The non-null assertion makes an empty or null JSON document fail too, so
                        // it is deleted like any unreadable file.
                        getMainJsonBuilder().fromJson<UsageDataSourceExecution>(usage, object : TypeToken<UsageDataSourceExecution>() {}.type)!!
                    } catch (e: Throwable) {
                        Logger.error(LogConstants.BackendDataSourceExecution, "Reading $dataSourceUsageDefinitionPath failed", e)

                        // delete the unreadable file
                        FileService.remove(dataSourceUsageDefinitionPath)
                        Logger.info(LogConstants.BackendDataSourceExecution, "Deleted - $dataSourceUsageDefinitionPath")

                        // Null here leads to the file being recreated from the form just below.
                        null
                    }
                } else {
                    null
                }

                // create the usage definition when it's missing
                if (dataSourceUsageDefinitionData === null) {
                    // A form that fails here only loses its interval; the separate read further
                    // down decides whether the data source is skipped.
                    var form: DataSourceForm? = try {
                        val formFile = FileService.readFile(dataSourceFormPath)
                        getMainJsonBuilder().fromJson<DataSourceForm>(formFile, object : TypeToken<DataSourceForm>() {}.type)!!
                    } catch (e: Throwable) {
                        Logger.error(LogConstants.BackendDataSourceExecution, "Reading $dataSourceFormPath failed", e)
                        null
                    }

                    dataSourceUsageDefinitionData = if (form === null) {
                        // With no readable form the new definition falls back to a 1 minute
                        // interval and an empty resource list.
                        UsageDataSourceExecution(null, 1L, arrayListOf())
                    } else {
                        UsageDataSourceExecution(null, form.executionIntervalInMinutes, arrayListOf())
                    }

                    // Written before execution so that result() can always read this file.
                    FileService.writeJSON(dataSourceUsageDefinitionPath, dataSourceUsageDefinitionData)
                }

                // determine whether execution should occur
                if (dataSourceUsageDefinitionData.executedLastAt !== null) {
                    // A data source that has never run has no executedLastAt, skips this block and
                    // always executes.
                    if (dataSourceUsageDefinitionData.executionIntervalInMinutes === null) {
                        // Defaults to 5 minutes only in this in-memory copy; result() reads the
                        // file again and does not see it.
                        dataSourceUsageDefinitionData.executionIntervalInMinutes = 5L
                    }

                    // Seconds are cleared before comparing, e.g. last run 10:07:42 with interval 5
                    // and now 10:12:10 gives 10:07:00 <= 10:07:10, so it runs again a few seconds
                    // before a full interval has passed.
                    val previousExecutionCutoff = dataSourceUsageDefinitionData.executedLastAt!!
                        .withSecond(0)
                    val now = LocalDateTime.now()
                    val executeAllowedFrom = now.minusMinutes(dataSourceUsageDefinitionData.executionIntervalInMinutes!!)
                    val executionAllowed = previousExecutionCutoff.isSameOrBefore(executeAllowedFrom)

                    if (!executionAllowed) {
                        Logger.info(LogConstants.BackendDataSourceExecution, "- Widget $dataSourceId: Executing suppressed because last execution was at ${dataSourceUsageDefinitionData.executedLastAt!!.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)} (executes every ${dataSourceUsageDefinitionData.executionIntervalInMinutes} min)")
                        // Skips only this data source; the other ids of the slide are still
                        // checked.
                        return@forEach
                    }
                }

                // read the form
                val form = try {
                    val formFile = FileService.readFile(dataSourceFormPath)
                    getMainJsonBuilder().fromJson<DataSourceForm>(formFile, object : TypeToken<DataSourceForm>() {}.type)!!
                } catch (e: Throwable) {
                    Logger.error(LogConstants.BackendDataSourceExecution, "Reading $dataSourceFormPath failed", e)
                    return@forEach
                }

                // Keyed by each parameter's property name, so a later parameter with the same name
                // overwrites an earlier one.
                val formParameters = HashMap<String, Any>()
                form.parameters.forEach { p -> formParameters[p.parameter.properties.propertyName] = p.value }

                // the Frontend executes the data source on behalf of the Player
                val dataSourceExecution = DataSourceExecutable(
                    form.javascriptSource,
                    form.libraries,
                    formParameters,
                    DataSourceExecutablePlayer(PlayerMode.Player, player!!.tags)
                )

                // The frontend runs the script and the call waits for its answer; only a timeout
                // is handled here, and any other exception leaves execute() and skips the
                // remaining data sources.
                Logger.info(LogConstants.BackendDataSourceExecution, "- Widget $dataSourceId: Executing starting")

                try {
                    val dataSourceExecutionResult = ViewApplication.socketServerFrontend
                        .dataSourceExecutionRequest(slideId, dataSourceId, dataSourceExecution)

                    Logger.info(LogConstants.BackendDataSourceExecution, "- Widget $dataSourceId: Executing done")

                    // Passes the inner result object on for storing, resource download and output
                    // writing.
                    result(slideId, dataSourceId, dataSourceExecutionResult.result)

                } catch (e: TimeoutException) {
                    Logger.error(LogConstants.BackendDataSourceExecution, "request timed out so skipping for now", e)
                }
            }
        }
    }

    /**
     * Replaced on every result() call and shared with the identify helpers, which read it through
     * a non-null assertion.
     */
    var processContainer: ProcessContainer? = null

    /**
     * Runs in this order: set up the container, reset resource flags, register cache items,
     * rewrite the cache, download, then write the usage and output files.
     */
    private fun result(slideId: String, widgetId: String, result: DataSourceExecutionResult) {
        val dataSourceExecutionResultPath = "${ViewApplication.device.directories.content}/slides/${slideId}/data-sources/${widgetId}"
        val dataSourceExecutionResultOutputsPath = "${dataSourceExecutionResultPath}/outputs"
        val dataSourceExecutionResultResourcesPath = "${dataSourceExecutionResultPath}/resources"

        // Widgets reach resources either by absolute file URL or through the backend API's content
        // route, depending on the device.
        var dataSourceExecutionResultResourcesLocationBrowsePrefix = if (ViewApplication.device.directories.contentBrowseableByAbsolutePath) {
            "file://${ViewApplication.device.directories.content}/slides/"
        } else {
            "${ConfigurationManager.value!!.backendApiBaseUrl}/content/slides/"
        }

        // The output name is the current time at second resolution plus .json, so two results for
        // one widget in the same second share a name.
        this.processContainer = ProcessContainer(
            LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss"))+".json",
            slideId,
            widgetId,
            dataSourceExecutionResultResourcesPath,
            "${dataSourceExecutionResultResourcesLocationBrowsePrefix}${slideId}/data-sources/${widgetId}/resources",
            arrayListOf()
        )

        val processContainer = this.processContainer!!
        // Each run writes its own file into outputs instead of replacing a single one.
        val path = "${dataSourceExecutionResultOutputsPath}/${processContainer.output}"
        val usageJsonFilePath = "${dataSourceExecutionResultPath}/${FileNameConstants.dataSourceUsageResources}"

        Logger.info(LogConstants.BackendDataSourceExecution, "- Widget $widgetId: Result received")

        // ensure all required directories exists
        FileService.ensureDir(dataSourceExecutionResultOutputsPath)
        FileService.ensureDir(dataSourceExecutionResultResourcesPath)

        // Depends on execute() having written this file earlier; if it is missing the read fails
        // and the exception leaves result().
        val usageJsonFileBase = FileService.readFile(usageJsonFilePath)
        val usageJsonFile = getMainJsonBuilder().fromJson<UsageDataSourceExecution>(usageJsonFileBase, object : TypeToken<UsageDataSourceExecution>() {}.type)!!

        processContainer.resources = usageJsonFile.resources
        // Flags are cleared so that only resources named in this result count as used; entries
        // from earlier runs are matched again by the V2 helper.
        processContainer.resources.forEach { resource ->
            resource.resourceLatestUpdateUsed = false
            resource.resourceLatestUpdateShouldDownload = false
        }

        // A result with no version is treated as version 1.
        val version = result.version?: 1

        Logger.info(LogConstants.BackendDataSourceExecution, "- Widget $widgetId: Interpreting as a version $version data source")

        // The player profile takes precedence; when it does not disable verification, the result's
        // own cache setting decides.
        val disableHttpsCertificateVerification = if (player?.profile?.disableHttpsCertificateVerification == true) true else result.settings?.disableHttpsCertificateVerificationForCache == true

        if (disableHttpsCertificateVerification) {
            Logger.info(LogConstants.BackendDataSourceExecution, "- Widget $widgetId: Skipping certificate validation (for HTTPS requests) when downloading resources")
        } else {
            Logger.info(LogConstants.BackendDataSourceExecution, "- Widget $widgetId: NOT skipping certificate validation (for HTTPS requests) when downloading resources")
        }

        if (result.cache !== null) {
            when (version) {
                1 -> {
                    // A version 1 cache is logged as an error and registers no resources, so
                    // nothing is downloaded and the stored resources are kept unchanged.
                    Logger.error(LogConstants.BackendGeneral, "Unsupported version 1 of the Datasource cache is being used by slide: $slideId", null)
                }
                2 -> {
                    val cacheV2Json = result.cache!!.toJson()
                    // The cache is serialised and parsed again to get a plain list of strings,
                    // numbers, booleans and maps for the V2 matcher.
                    identifyResourcesToDownloadV2(getMainJsonBuilder().fromJson(cacheV2Json, object : TypeToken<ArrayList<Any>>() {}.type))
                }
            }
        }

        // All resources named by this result, whether already on disk or new.
        val resourcesToUpdateUsed = processContainer.resources
            .filter { resource -> resource.resourceLatestUpdateUsed }

        // Only resources that are used in this run and still marked for download are fetched.
        val resourcesToUpdate = processContainer.resources
            .filter { resource ->
                resource.resourceLatestUpdateUsed && resource.resourceLatestUpdateShouldDownload
            }

        // replace the raw cache by a map of remote locations to browse locations
        if (resourcesToUpdateUsed.isNotEmpty() && version == 2) {
            // The raw cache is dropped and cacheParsed maps each remote URL to its browse
            // location, so the widget output points at local copies.
            result.cache = null
            val cacheParsed = DataSourceExecutionResultCacheParsed()
            resourcesToUpdateUsed.forEach { resource ->
                cacheParsed[resource.locationRemote] = resource.locationBrowse
            }
            result.cacheParsed = cacheParsed
        }

        // determine what should be downloaded and perform this action
        if (resourcesToUpdate.isNotEmpty()) {

            // The log reports downloads against all used resources, e.g. 2 new out of 5 gives
            // Downloading 2 of 5.
            Logger.info(LogConstants.BackendDataSourceExecution, "- Widget $widgetId: Downloading ${resourcesToUpdate.size} of ${resourcesToUpdateUsed.size} resource(s)")

            resourcesToUpdate.forEach { resource ->
                try {
                    Logger.info(LogConstants.BackendDataSourceExecution, "- Widget $widgetId: Downloading ${resource.locationRemote}")

                    // The disk path was set when the resource was registered; the file stream is
                    // opened under the container's resources directory.
                    FileHelper.downloadDataSourceExecutionResource(resource, FileService.createWriteStream(resource.locationDisk!!), disableHttpsCertificateVerification)

                    // The success flag lets the filter below keep this entry in the usage file.
                    resource.resourceLatestUpdateShouldDownloadSuccessful = true

                } catch (e: Exception) {
                    resource.resourceLatestUpdateShouldDownloadSuccessful = false

                    Logger.error(LogConstants.BackendDataSourceExecution, "- Widget $widgetId: Downloading ${resource.locationRemote} failed", e)

                    // delete file and do not do anything else so next time it's attempted
                    if (FileService.pathExists(resource.locationDisk!!)) {
                        // The partly written file is removed; the entry is also dropped below, so
                        // the next run registers the URL again and downloads it once more.
                        FileService.remove(resource.locationDisk!!)
                    }
                }
            }
        } else {
            Logger.info(LogConstants.BackendDataSourceExecution, "- Widget $widgetId: All ${resourcesToUpdateUsed.size} resource(s) already downloaded")
        }

        // if we're here we're already done with downloading all required resources and can proceed with writing the updated definition JSON file
        usageJsonFile.executedLastAt = executeFrom
            // drop resources whose required download failed
        usageJsonFile.resources = ArrayList(processContainer.resources.filterNot { it.resourceLatestUpdateShouldDownload && !it.resourceLatestUpdateShouldDownloadSuccessful })

        // Resources that are not used in this run keep their entries, with the used flag cleared.
        FileService.writeJSON(usageJsonFilePath, usageJsonFile)

        // write the output for the widget
        val dataSourceExecutionResult = when (version) {
            // Version 1 output is only the data payload.
            1 -> result.data
            // Version 2 output is the whole result, including the cacheParsed map built above.
            2 -> result
            else -> null
        }

        // Any version other than 1 or 2 gives null here, which the assertion turns into an
        // exception, so no output file is written.
        FileService.writeJSON(path, dataSourceExecutionResult!!)

        Logger.info(LogConstants.BackendDataSourceExecution, "- Widget $widgetId: Finished")
    }

    /**
     * Matches one remote URL against the container's resources: a known entry takes the current
     * output name and is marked used. Otherwise a new entry is added with a random name, keeping
     * the URL's extension, under the container's disk and browse paths.
     */
    private fun identifyResourcesToDownloadResourceV1(nodeValue: String): UsageDataSourceExecutionResource {
        val processContainer = this.processContainer!!

        var resource = processContainer.resources
            .firstOrNull { it.locationRemote == nodeValue }

        if (resource !== null) {
            resource.output = processContainer.output
            resource.resourceLatestUpdateUsed = true
        } else {
            val name = "${UUID.randomUUID()}${identifyResourcesToDownloadDetermineExtension(nodeValue)}"
            resource = UsageDataSourceExecutionResource(
                processContainer.output,
                false,
                null,
                name,
                true,
                true,
                false,
                "${processContainer.resourcesLocationDisk}/${name}",
                "${processContainer.resourcesLocationBrowse}/${name}",
                nodeValue,
                null,
            )

            processContainer.resources.add(resource)
        }

        return resource
    }

    /**
     * Matches the items of a version 2 cache against the known resources: known ones are marked as used,
     * new ones are registered to be downloaded.
     */
    private fun identifyResourcesToDownloadV2(items: ArrayList<Any>) {
        // Strings, numbers and booleans are used as the URL itself; other items are read as
        // objects with a url and optional headers.
        items.forEach { item ->

            val cacheItemExtended: DataSourceExecutionResultCacheItemExtended
            val contentTypeExtension: String?

            if (item is String || item is Number || item is Boolean) {
                cacheItemExtended = DataSourceExecutionResultCacheItemExtended(item.toString(), null)
                contentTypeExtension = null
            } else {
                val cacheItemExtendedJson = item.toJson()
                cacheItemExtended = getMainJsonBuilder().fromJson<DataSourceExecutionResultCacheItemExtended>(cacheItemExtendedJson, object : TypeToken<DataSourceExecutionResultCacheItemExtended>() {}.type)

                // Looked up under the exact key Content-Type, so other spellings of the header are
                // not found.
                val headerContentType = cacheItemExtended.headers?.get("Content-Type")

                contentTypeExtension = if (cacheItemExtended.headers !== null && cacheItemExtended.headers!!.containsKey("Content-Type") && headerContentType !== null) {
                    // The value must match a table key exactly, e.g. image/png gives .png, but
                    // image/png; charset=x finds nothing and the URL's extension is used instead.
                    identifyResourcesToDownloadV2ContentTypeToExtension(headerContentType)
                } else {
                    null
                }
            }

            // The header-derived extension wins; the URL-derived one is used only when no header
            // matched.
            val extension = if (contentTypeExtension !== null) contentTypeExtension else identifyResourcesToDownloadDetermineExtension(cacheItemExtended.url)
            val processContainer = this.processContainer!!

            // Matching is by exact remote URL, so the same file under a different query string
            // becomes a separate resource.
            val resourceIsCurrentlyDownloaded = processContainer.resources
                .firstOrNull { it.locationRemote == cacheItemExtended.url }

            if (resourceIsCurrentlyDownloaded !== null) {

                // Known resources keep their disk name and are pointed at this run's output file.
                resourceIsCurrentlyDownloaded.output = processContainer.output
                resourceIsCurrentlyDownloaded.resourceLatestUpdateUsed = true

            } else {
                // Random names avoid clashes between URLs that end in the same file name.
                val name = "${UUID.randomUUID()}${extension}"
                val resource = UsageDataSourceExecutionResource(
                    processContainer.output,
                    false,
                    null,
                    name,
                    true,
                    true,
                    false,
                    "${processContainer.resourcesLocationDisk}/${name}",
                    "${processContainer.resourcesLocationBrowse}/${name}",
                    cacheItemExtended.url,
                    cacheItemExtended.headers,
                )

                // The added entry also carries the item's headers along with its URL.
                processContainer.resources.add(resource)
            }
        }
    }

    /**
     * Maps a Content-Type value to a file extension and returns null for any type not in the
     * table.
     */
    private fun identifyResourcesToDownloadV2ContentTypeToExtension(contentType: String): String? {
        val types = hashMapOf<String, String>(
            "application/fsharp-script" to ".fsx",
            "application/msaccess" to ".adp",
            "application/msword" to ".doc",
            "application/octet-stream" to ".bin",
            "application/onenote" to ".one",
            "application/postscript" to ".eps",
            "application/step" to ".step",
            "application/vnd.ms-excel" to ".xls",
            "application/vnd.ms-powerpoint" to ".ppt",
            "application/vnd.ms-works" to ".wks",
            "application/vnd.visio" to ".vsd",
            "application/x-director" to ".dir",
            "application/x-shockwave-flash" to ".swf",
            "application/x-x509-ca-cert" to ".cer",
            "application/x-zip-compressed" to ".zip",
            "application/xhtml+xml" to ".xhtml",
            "application/xml" to ".xml",
            "audio/aac" to ".AAC",
            "audio/aiff" to ".aiff",
            "audio/basic" to ".snd",
            "audio/mid" to ".midi",
            "audio/wav" to ".wav",
            "audio/x-m4a" to ".m4a",
            "audio/x-mpegurl" to ".m3u",
            "audio/x-pn-realaudio" to ".ra",
            "audio/x-smd" to ".smd",
            "image/bmp" to ".bmp",
            "image/jpeg" to ".jpg",
            "image/pict" to ".pic",
            "image/png" to ".png",
            "image/x-png" to ".png",
            "image/tiff" to ".tiff",
            "image/x-macpaint" to ".mac",
            "image/x-quicktime" to ".qti",
            "message/rfc822" to ".eml",
            "text/html" to ".html",
            "text/plain" to ".txt",
            "text/scriptlet" to ".wsc",
            "text/xml" to ".xml",
            "video/3gpp" to ".3gp",
            "video/3gpp2" to ".3gp2",
            "video/mp4" to ".mp4",
            "video/mpeg" to ".mpg",
            "video/quicktime" to ".mov",
            "video/vnd.dlna.mpeg-tts" to ".m2t",
            "video/x-dv" to ".dv",
            "video/x-la-asf" to ".lsf",
            "video/x-ms-asf" to ".asf",
            "x-world/x-vrml" to ".xof",
        )

        // An exact, case-sensitive key lookup.
        return types[contentType]
    }

    private fun identifyResourcesToDownloadDetermineExtension(value: String): String {
        // Text with no dot at all is kept whole, e.g. abc gives .abc.
        var extension = ".${value.split(".").last()}"
        if (extension.indexOf('?') >= 0) {
            extension = extension.split('?')[0]
        }
        // an extension never spans path segments
        if (extension.contains('/') || extension.contains('\\')) {
            return ""
        }
        return extension
    }

    /**
     * Per-result state: the output file name, the resource directory on disk and its browse URL,
     * plus the working resource list that is written back to the usage file.
     */
    inner class ProcessContainer(
        val output: String,
        val slideId: String,
        val widgetId: String,
        val resourcesLocationDisk: String,
        val resourcesLocationBrowse: String,
        var resources: ArrayList<UsageDataSourceExecutionResource>
    )

    /**
     * Working record for one slide while execute() runs; periodStart is lowered to the earliest
     * start of a matching period, and hasDataSources is filled in from the directory check.
     */
    inner class Slide(
        var periodStart: LocalDateTime,
        val slideId: String?,
        var hasDataSources: Boolean
    )
}
