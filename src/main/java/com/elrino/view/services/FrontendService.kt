/*
 * Answers the player frontend's requests for client registration, heartbeats, channel navigation
 * and slide playback, and records which data-source outputs each client has loaded. A slide
 * request asks ScheduleService for the zone's current period. toSlideExecutableIndex then picks a
 * slide position, wrapping at both ends, and calls itself again past slides it cannot show.
 * toSlideExecutable reads the slide's form file and builds layer and widget executables from the
 * best-fitting resolution and the stored data-source outputs. The client map is shared state, and
 * slideLoad and slideUnload need updateClientState to have run first for the same client id,
 * because they dereference that client's stored information without a null check.
 */
package com.elrino.view.services

import com.elrino.signagePlayerService.LayerPlayerPageFrameMode
import com.elrino.signagePlayerService.PlayerMode
import com.elrino.signagePlayerService.dataSourceExecution.DataSourceExecutionResult
import com.elrino.signagePlayerService.dataSourceExecution.DataSourceExecutionResultCacheParsed
import com.elrino.signagePlayerService.styling.organisationStyle.OrganisationStyleFontStyleType
import com.elrino.signagePlayerService.widgetExecution.WidgetExecutable
import com.elrino.signagePlayerService.widgetExecution.WidgetExecutableDataSource
import com.elrino.signagePlayerService.widgetExecution.WidgetPageExecutablePlayer
import com.elrino.signagePlayerService.widgetExecution.WidgetPageExecutablePlayerExtras
import com.elrino.signagePlayerService.widgetExecution.WidgetPageExecutablePlayerExtrasOperatingSystem
import com.elrino.signagePlayerService.widgetExecution.WidgetPageExecutablePlayerExtrasSettings
import com.elrino.signagePlayerService.widgetExecution.WidgetPageExecutablePlayerExtrasTime
import com.elrino.signagePlayerService.widgetExecution.WidgetPageExecutablePlayerPaging
import com.elrino.view.ConfigurationManager
import com.elrino.view.Logger
import com.elrino.view.ViewApplication
import com.elrino.view.constants.FileNameConstants
import com.elrino.view.constants.LogConstants
import com.elrino.view.constants.TimeAndNumberConstants
import com.elrino.view.exceptions.AppError
import com.elrino.view.exceptions.ErrorStatus
import com.elrino.view.helpers.ObjectExtensions
import com.elrino.view.helpers.ResolutionHelper
import com.elrino.view.io.Network
import com.elrino.view.models.client.ClientState
import com.elrino.view.models.device.DeviceProfilePlayerStateScreenOnOffScheduleScreenMode
import com.elrino.view.models.executable.LayerExecutable
import com.elrino.view.models.executable.SlideExecutable
import com.elrino.view.models.executable.SlideSkipCounts
import com.elrino.view.models.mediaLibraryItem.MediaLibraryItemList
import com.elrino.view.models.parameter.MediaLibraryItemsParameterPropertyValue
import com.elrino.view.models.parameter.ParameterComponentConstants
import com.elrino.view.models.player.PlayerResolution
import com.elrino.view.models.player.PlayerResolutionChannel
import com.elrino.view.models.schedule.ScheduleZoneCurrentPeriod
import com.elrino.view.models.schedule.ScheduleZoneCurrentPeriodSlide
import com.elrino.view.models.schedule.ScheduleZoneCurrentPeriodSlideResult
import com.elrino.view.models.schedule.ScheduleZoneCurrentPeriodSlideResultState
import com.elrino.view.models.schedule.ScheduleZoneCurrentPeriodState
import com.elrino.view.models.slide.SlideForm
import com.elrino.view.models.slide.SlideFormNetworkMode
import com.elrino.view.models.slide.SlideFormResolution
import com.elrino.view.models.slide.SlideFormType
import com.elrino.view.models.usage.UsageSlideDataSourceExecutionOutput
import com.elrino.view.platform.IdentityPlatformApi
import com.elrino.view.sockets.SocketServerPlayer
import com.elrino.view.taskScheduler.tasks.SystemTask
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import unnamed.mainJsonBuilder
import unnamed.toJson

/**
 * Several methods lock on this singleton with synchronized(this): updateClientState, the lookup in
 * heartbeat, slideLoad and slideUnload. The locks are reentrant, so slideLoad can run from inside
 * toSlideExecutable even when a caller already holds the lock.
 */
object FrontendService {
    /**
     * This single instance serves only for reading the configuration file. The channel methods
     * create a new PlayerService on each call to read its resolution.
     */
    private val playerService = PlayerService()
    private val mediaService = MediaService()
    /**
     * Keyed by client id. This is a plain HashMap, so writers and most readers go through
     * synchronized(this). The two slide-usage helpers read it without locking, but only slideLoad
     * and slideUnload call them, and both do so inside their own locked blocks.
     */
    private val CLIENT_STATES = hashMapOf<String, ClientState>()

    // client

    fun updateClientState(clientId: String): String {
        // Locking keeps the check for an existing entry and the insert together, so two concurrent
        // calls for one id cannot both create a state.
        synchronized(this) {
            // The client is validated before any entry is created, and the result is stored on
            // every call. A repeated call for a known id keeps the existing ClientState object and
            // only replaces its information.
            val clientInfo = SocketServerPlayer.validateClient(clientId)
            CLIENT_STATES[clientId] ?: run {
                CLIENT_STATES[clientId] = ClientState(
                    clientId,
                    null,
                    LocalDateTime.now()
                )
            }
            // The entry is certain to exist here because the line above inserts it when it is
            // missing.
            CLIENT_STATES[clientId]!!.information = clientInfo
        }
        // The caller gets back the id it passed in, unchanged.
        return clientId
    }

    /**
     * A new SystemService is created for each request.
     */
    fun systemInformation(): SystemService.GeneralInformation {
        return SystemService().getGeneralInformation()
    }

    fun heartbeat(clientId: String, channelId: String)
    {
        // The screen on/off channel is recorded before the client lookup, so it is updated even
        // when the client id is unknown.
        SystemTask.setScreenOnOffChannelId(channelId)

        // Only the map lookup is locked. The heartbeat timestamp is then set on the returned state
        // object outside the lock.
        val clientState = synchronized(this) { CLIENT_STATES[clientId] }
        if (clientState != null)
        {
            clientState.heartbeat = LocalDateTime.now()
        }
        else
            Logger.info(LogConstants.BackendPlayer, "- PlayerService client $clientId not found")
        // The socket-level client is refreshed whether or not it matches clientId. Its log message
        // only reuses the id for context.
        if (SocketServerPlayer.client != null)
        {
            SocketServerPlayer.client!!.heartbeat = LocalDateTime.now()
        }
        else
            Logger.info(LogConstants.BackendPlayer, "- SocketServerPlayer client $clientId not found")
    }

    // channel

    private fun getChannelZoneResolution(channelId: String, zoneId: String): PlayerResolution {
        // When the channel or the zone is not found, the whole player resolution is returned
        // instead of a zone-specific one.
        var resolution = PlayerService().resolution!!
        val channel = resolution.channels.firstOrNull { it.id == channelId } ?: return resolution
        val zone = channel.zones.firstOrNull { it.id == zoneId } ?: return resolution

        // The zone is converted by serialising it to JSON and reading it back as a
        // PlayerResolution, so only the zone properties whose names match PlayerResolution fields
        // carry over.
        resolution = mainJsonBuilder.fromJson(zone.toJson(), object : TypeToken<PlayerResolution>() {}.type)

        return resolution
    }

    private fun toChannelExecutableId(resolution: PlayerResolution, id: String, increment: Int, initialChannelIndexLoop: Int? = null): PlayerResolutionChannel? {
        // The resolution's channel list is sorted by index in place before the position is searched.
        resolution.channels.sortWith { x, y -> x.index - y.index }
        // An unknown id falls back to the first channel and ignores the increment. A known id
        // moves by the increment.
        var index = resolution.channels.indexOfFirst { it.id == id }
        if (index < 0) index = 0
        else index += increment

        // The index wraps at both ends. With three channels A, B, C sorted by index, the id of C
        // with +1 gives 3, which becomes 0 (A). The id of A with -1 gives -1, which becomes 2 (C).
        // The resolution needs at least one channel, because the lookup below indexes into the
        // list.
        if (index < 0) index = resolution.channels.size-1
        if (index > resolution.channels.size-1) index = 0

        val channel = resolution.channels[index]

        return toChannelExecutable(channel)
    }

    /**
     * Looks up the current schedule period for every zone, all with one shared timestamp. The
     * periods returned are discarded here, and the channel is returned as given. A null channel
     * yields null, and every zone needs a non-null id.
     */
    private fun toChannelExecutable(channel: PlayerResolutionChannel?): PlayerResolutionChannel? {
        channel ?: return null
        val nowDateTime = LocalDateTime.now()

        for (zone in channel.zones) {
            ScheduleService.getChannelZonePeriod(channel.id!!, zone.id!!, nowDateTime)
        }

        return channel
    }

    fun getChannelInitial(): PlayerResolutionChannel? {
        // Channel number 1 maps to the first channel in index order.
        return getChannelSpecificNumber(1)
    }

    fun getChannelSpecific(id: String): PlayerResolutionChannel? {
        val resolution = PlayerService().resolution!!
        return toChannelExecutableId(resolution, id, 0)
    }

    fun getChannelSpecificNumber(number: Int): PlayerResolutionChannel? {
        val resolution = PlayerService().resolution!!
        // The number is 1-based, and anything out of range falls back to the first channel. With
        // three channels, number 5 gives 4, which is past the end and becomes 0. Number 0 gives
        // -1, which also becomes 0.
        val index = (number-1).let { if (it < 0 || it > resolution.channels.size-1) 0 else it }

        resolution.channels.sortWith { x, y -> x.index - y.index }
        val channel = resolution.channels[index]

        // The channel is resolved again by its id with no offset, which returns it through the
        // same path as getChannelSpecific.
        return toChannelExecutableId(resolution, channel.id!!, 0)
    }

    fun getChannelNext(id: String): PlayerResolutionChannel? {
        val resolution = PlayerService().resolution!!
        // Moving forward from the last channel wraps to the first.
        return toChannelExecutableId(resolution, id, +1)
    }

    fun getChannelPrevious(id: String): PlayerResolutionChannel? {
        val resolution = PlayerService().resolution!!
        // Moving back from the first channel wraps to the last.
        return toChannelExecutableId(resolution, id, -1)
    }

    // slide

    private fun toSlideExecutableIndex(
        clientId: String,
        channelId: String,
        zoneId: String,
        currentPeriod: ScheduleZoneCurrentPeriod,
        wishSlideIndex: Int,
        skippedSlides: SlideSkipCounts = SlideSkipCounts()
    ): ScheduleZoneCurrentPeriodSlideResult {
        // Work starts from the period's own state, which the screen mode below may override.
        var currentPeriodState = currentPeriod.state

        // These four screen modes force the ScreenOff result whatever the schedule says, so no
        // slide is built while the screen is meant to be off.
        when (SystemTask.screenOnOffMode) {
            DeviceProfilePlayerStateScreenOnOffScheduleScreenMode.OnBecauseUserInteraction,
            DeviceProfilePlayerStateScreenOnOffScheduleScreenMode.OnBecauseNoZones,
            DeviceProfilePlayerStateScreenOnOffScheduleScreenMode.Off,
            DeviceProfilePlayerStateScreenOnOffScheduleScreenMode.OffBecauseLeadingZonesHaveNoContent ->
                currentPeriodState = ScheduleZoneCurrentPeriodState.ScreenOff
            else -> {}
        }

        when (currentPeriodState) {
            ScheduleZoneCurrentPeriodState.NoScheduleAtAll,
            ScheduleZoneCurrentPeriodState.NoSchedule -> {
                // A missing schedule returns at once, with false as the second Zone argument. The
                // ScreenOff case instead passes whether the period has at least one slide.
                return ScheduleZoneCurrentPeriodSlideResult(ScheduleZoneCurrentPeriodSlideResultState.ScheduleEmpty).apply {
                    zone = Zone(currentPeriod.leadingForScreenOnOff, false)
                }
            }
            ScheduleZoneCurrentPeriodState.ScreenOff -> {
                return ScheduleZoneCurrentPeriodSlideResult(ScheduleZoneCurrentPeriodSlideResultState.ScreenOff).apply {
                    this.zone = Zone(currentPeriod.leadingForScreenOnOff, currentPeriod.slides?.count()?.let { it > 0 } ?: false)
                }
            }
            // Only Playing continues to slide selection. Any state not handled here throws.
            ScheduleZoneCurrentPeriodState.Playing -> {}
            else -> throw Error("Unexpected state")
        }

        // Normalises the wished position. A negative wish selects the last slide, and a wish past
        // the end wraps to 0. With 4 slides, -1 becomes 3, 4 becomes 0, and 2 stays 2.
        val slideIndex =
            (if (wishSlideIndex < 0) currentPeriod.slides!!.size-1 else wishSlideIndex).let {
                if (it > currentPeriod.slides!!.size-1) 0 else it
            }

        when {
            // Recursion stops when the skip counters cover the period. If every slide was skipped
            // for needing internet, or every one for premium content, a result specific to that
            // reason is returned. Otherwise, when total() equals the slide count, the result is
            // ScheduleEmpty. The checks run in this order, so the two specific reasons take
            // priority.
            skippedSlides.internetDependant == currentPeriod.slides!!.size ->
                return ScheduleZoneCurrentPeriodSlideResult(ScheduleZoneCurrentPeriodSlideResultState.ScheduleOnlyOnlineContent).apply {
                    this.zone = Zone(currentPeriod.leadingForScreenOnOff, true)
                }
            skippedSlides.premiumTemplate == currentPeriod.slides!!.size ->
                return ScheduleZoneCurrentPeriodSlideResult(ScheduleZoneCurrentPeriodSlideResultState.ScheduleOnlyPremiumContent).apply {
                    this.zone = Zone(currentPeriod.leadingForScreenOnOff, true)
                }
            skippedSlides.total() == currentPeriod.slides!!.size ->
                return ScheduleZoneCurrentPeriodSlideResult(ScheduleZoneCurrentPeriodSlideResultState.ScheduleEmpty).apply {
                    this.zone = Zone(currentPeriod.leadingForScreenOnOff, true)
                }
        }

        val slide = currentPeriod.slides!![slideIndex]
        // A slide counts as playable only if its content folder holds a form file. Nothing is
        // built without it.
        val slidePath = "${ViewApplication.device.directories.content}/slides/${slide.slideId}"
        val slideHasFormFile =
            if (!FileService.pathExists(slidePath)) false
            else FileService.pathExists("$slidePath/${FileNameConstants.form}")

        // Holds the text that starts each status message in this method.
        val messagePrefix = "Requesting slide for channel '${currentPeriod.channelName}' zone '${currentPeriod.zoneName}': "

        if (slideHasFormFile) {
            try {
                // A slide that cannot be shown makes toSlideExecutable throw an AppError, which
                // the catch below sorts by status.
                val slideExecutable = toSlideExecutable(clientId, channelId, zoneId, slide)
                val message = messagePrefix + "slide '${slideExecutable.slideExecutable!!.name}' from playlist '${slideExecutable.playlistName}' returned"

                return ScheduleZoneCurrentPeriodSlideResult(ScheduleZoneCurrentPeriodSlideResultState.Playing, null, slideExecutable)
            }
            catch (error: AppError) {
                // Three statuses increase a counter and move on to the next slide. Any other
                // AppError propagates to the caller unchanged.
                when (error.status) {
                    ErrorStatus.OfflineModeInternetDependantSlide -> skippedSlides.internetDependant++
                    ErrorStatus.SlideHasStorageStreamableMedia -> skippedSlides.streamableContent++
                    ErrorStatus.PremiumContentNotAllowedOnStandardDevice -> skippedSlides.premiumTemplate++
                    else -> throw error
                }

                // Tries the next position with the updated counters. A position past the end wraps
                // to 0 through the normalisation above. The counter checks end the recursion once
                // every slide has been skipped.
                return toSlideExecutableIndex(clientId, channelId, zoneId, currentPeriod, slideIndex+1, skippedSlides)
            }
        }
        else if (wishSlideIndex == 0 || skippedSlides.total() + currentPeriod.slides!!.count { !FileService.pathExists("${ViewApplication.device.directories.content}/slides/${it.slideId}/${FileNameConstants.form}") } >= currentPeriod.slides!!.size) {
            // Reached when the form file is missing and one of two things holds. Either the
            // request asked for position 0, or the skipped slides plus the slides without a form
            // file reach the slide count. For example, with 4 slides, 1 skipped and 3 without a
            // form file, 1 + 3 >= 4 and the result is empty. Recursive calls always pass at least
            // 1, so position 0 only comes from the public entry points.
            val message = messagePrefix + "nothing planned for this moment"
            return ScheduleZoneCurrentPeriodSlideResult(ScheduleZoneCurrentPeriodSlideResultState.ScheduleEmpty).apply {
                this.zone = Zone(currentPeriod.leadingForScreenOnOff, false)
            }
        }
        else {
            // The slide without a form file is not added to any skip counter. The count in the
            // condition above accounts for it instead.
            val message = messagePrefix + "slide not found, trying to find next"
            Logger.info(LogConstants.BackendPlayer, message)

            // This call passes the same skip counts on.
            return toSlideExecutableIndex(clientId, channelId, zoneId, currentPeriod, slideIndex+1, skippedSlides)
        }
    }

    /**
     * Builds an executable copy of a scheduled slide. It throws AppError for slides that need
     * internet while offline and for premium templates on a device without a premium identifier.
     * It also records a usage entry through slideLoad for each widget that has a data-source
     * output.
     */
    private fun toSlideExecutable(
        clientId: String,
        channelId: String,
        zoneId: String,
        slide: ScheduleZoneCurrentPeriodSlide
    ): ScheduleZoneCurrentPeriodSlide {
        val slidePath = "${ViewApplication.device.directories.content}/slides/${slide.slideId}"
        // Computed once and used as the prefix for every media file reference rewritten below.
        val mediaLibraryItemsBrowsableLocation = getMediaLibraryItemsBrowsableLocation()

        // Uses the zone's own resolution when the channel and zone exist, and the whole player
        // resolution otherwise.
        val resolution = getChannelZoneResolution(channelId, zoneId)
        // The configuration is read from file on every call. A null result fails at the premium
        // check below.
        val configuration = playerService.getConfigurationFromFile()

        // The caller has already checked that the form file exists, so a null read is not expected
        // here.
        var form = FileService.readFile("$slidePath/${FileNameConstants.form}")!!.let {
            mainJsonBuilder.fromJson<SlideForm>(
                it, object : TypeToken<SlideForm>() {}.type
            )
        }

        // work on a copy of the scheduled slide
        var slideExecutable = slide.toJson().let {
            mainJsonBuilder.fromJson<ScheduleZoneCurrentPeriodSlide>(
                it, object : TypeToken<ScheduleZoneCurrentPeriodSlide>() {}.type
            )
        }

        // internet dependant slides can't be shown while offline
        if (Network.isConnected != true && form.networkMode == SlideFormNetworkMode.InternetDependant) {
            // Anything other than a connected state, including null, counts as offline. Tokens are
            // invalidated before the error is thrown.
            IdentityPlatformApi.invalidateTokens()

            throw AppError(
                ErrorStatus.OfflineModeInternetDependantSlide,
                "Slide ${slideExecutable.slideId} with index ${slideExecutable.index} is internet dependant and internet is not available"
            )
        }

        // A DSTemplate slide needs a device identifier in the configuration. The same identifier
        // later becomes the trackingId on renderUrl parameters.
        if (configuration!!.dstDeviceIdentifier == null && form.type == SlideFormType.DSTemplate) {
            throw AppError(
                ErrorStatus.PremiumContentNotAllowedOnStandardDevice,
                "Slide ${slideExecutable.slideId} with index ${slideExecutable.index} has premium content, which is not supported on standard device"
            )
        }

        // The zone resolution is reshaped into a SlideFormResolution through JSON and matched
        // against the form's resolutions. The result is cast, so the helper must return that type.
        fun getBestResolution(): SlideFormResolution {
            val bestResolution = ResolutionHelper.getBestFittingResolution(mainJsonBuilder.fromJson(resolution.toJson(), object : TypeToken<SlideFormResolution>() {}.type), form.resolutions) as SlideFormResolution

            // Replaces the background image's media item with a string made of the browsable
            // location and the item's file name.
            if (bestResolution.backgroundImage != null)
                bestResolution.backgroundImage = mainJsonBuilder.fromJson<MediaLibraryItemList>(
                    bestResolution.backgroundImage!!.toJson(),
                    object : TypeToken<MediaLibraryItemList>() {}.type
                ).let {
                    mediaLibraryItemsBrowsableLocation + it.fileNameWithExtension
                }

            // The resolution's organisation style is copied onto the form before the
            // SlideExecutable is created from the form. The font parameters below read
            // form.organisationStyle.
            bestResolution.organisationStyle?.let {
                form.organisationStyleId = it.id
                form.organisationStyle = it
            }

            return bestResolution
        }
        val bestResolution = getBestResolution()

        // Attaches the executable to the copy. The layers and widgets are added to it afterwards.
        slideExecutable.slideExecutable = SlideExecutable(form, bestResolution)

        // Each form layer is matched by id against the chosen resolution. A layer that is missing
        // there or marked hidden is left out of the slide entirely.
        form.layers.forEach { layer ->
            val resolutionLayer = bestResolution.layers.firstOrNull { it.id == layer.id }
            if (resolutionLayer != null && !resolutionLayer.isHidden) {
                // The layer's background image is rewritten to a browsable location in the same
                // way as the resolution's background.
                if (layer.styles.backgroundImage != null)
                    layer.styles.backgroundImage = mainJsonBuilder.fromJson<MediaLibraryItemList>(
                        layer.styles.backgroundImage!!.toJson(),
                        object : TypeToken<MediaLibraryItemList>() {}.type
                    ).let {
                        mediaLibraryItemsBrowsableLocation + it.fileNameWithExtension
                    }

                fun getLayerExecutable(): LayerExecutable {
                    // The resolution layer is non-null inside this branch, so the assertion cannot
                    // fail here.
                    val layerExecutable = LayerExecutable(resolutionLayer!!, layer)

                    // Player extras come from the most recently connected frontend client, not
                    // from clientId. Without such a client, the layer keeps whatever player value
                    // LayerExecutable was created with.
                    ViewApplication.socketServerFrontend.getLatestConnectedClientWithInfo()?.info?.let { clientInfo ->
                        layerExecutable.player = WidgetPageExecutablePlayer(
                            PlayerMode.Player,
                            WidgetPageExecutablePlayerPaging(),
                            WidgetPageExecutablePlayerExtras(
                                WidgetPageExecutablePlayerExtrasOperatingSystem(
                                    clientInfo.operatingSystemType.value,
                                    clientInfo.operatingSystemType.toString(),
                                    clientInfo.operatingSystemVersion
                                ),
                                WidgetPageExecutablePlayerExtrasTime(
                                    LocalDateTime.now().format(DateTimeFormatter.ISO_DATE_TIME),
                                    clientInfo.timeZone,
                                    clientInfo.timeOffset,
                                ),
                                WidgetPageExecutablePlayerExtrasSettings(
                                    configuration.profile!!.disableOverridingDefaultFonts
                                )
                            ),
                            configuration.tags
                        )
                    }

                    // The layer joins the slide before its widgets are built. Widgets are then
                    // added to this same layer object.
                    slideExecutable.slideExecutable!!.layers.add(layerExecutable)

                    // Widgets are built in index order, so they are added to the layer in that
                    // order.
                    layer.widgets = layer.widgets.sortedWith { x, y -> x.index - y.index }
                    layer.widgets.forEach { widget ->
                        val widgetResolution = resolutionLayer.widgets.firstOrNull { it.id == widget.id }

                        // Unlike layers, a widget with no entry in the resolution is still
                        // included. Only a widget explicitly hidden there is skipped.
                        if (widgetResolution == null || !widgetResolution.isHidden) {
                            // Starts with the form's default parameter values, keyed by property
                            // name. Widget-level and resolution-level values overwrite them
                            // further down.
                            val parameters = hashMapOf<String, Any?>()

                            widget.widgetForm.parameters.forEach { widgetParameter ->
                                parameters[widgetParameter.parameter.properties.propertyName] = widgetParameter.value
                            }

                            // Each widget's data-source outputs are stored in their own folder
                            // under the slide.
                            val outputPath =
                                "$slidePath/data-sources/${widget.id}/outputs"

                            var dataSourceExecutionOutputFile =
                                if (FileService.pathExists(outputPath))
                                    FileService.readDir(outputPath).toMutableList()
                                else null

                            // The output used is the file name that sorts last under plain string
                            // comparison. A missing or empty folder gives a null pair.
                            val dataSourceExecutableOutputFileCacheParsed = if (!dataSourceExecutionOutputFile.isNullOrEmpty()) {
                                dataSourceExecutionOutputFile!!.sortWith { x, y -> x.compareTo(y) }

                                val dataSourceExecutionOutputFileName = dataSourceExecutionOutputFile.last()

                                // The usage entry is written before the output file is parsed. Its
                                // Boolean result is not checked.
                                slideLoad(
                                    clientId,
                                    channelId,
                                    zoneId,
                                    slideExecutable.slideId,
                                    slideExecutable.identifier,
                                    widget.id!!,
                                    dataSourceExecutionOutputFileName
                                )

                                // The same file is parsed twice: once as a key/value map and once
                                // as arbitrary JSON. A read or parse failure yields null instead
                                // of an exception. A top-level JSON array, for instance, gives a
                                // null map but a non-null raw value.
                                val dataSourceExecutionOutputCacheParsed = try {
                                    FileService.readFile("$outputPath/$dataSourceExecutionOutputFileName")?.let {
                                        mainJsonBuilder.fromJson<LinkedTreeMap<String, Any?>>(
                                            it, object : TypeToken<LinkedTreeMap<String, Any?>>() {}.type
                                        )
                                    }
                                }
                                catch (e: Exception) {
                                    null
                                }

                                val dataSourceExecutionOutputData = try {
                                    FileService.readFile("$outputPath/$dataSourceExecutionOutputFileName")?.let {
                                        mainJsonBuilder.fromJson<Any>(
                                            it, object : TypeToken<Any>() {}.type
                                        )
                                    }
                                }
                                catch (e: Exception) {
                                    null
                                }

                                dataSourceExecutionOutputCacheParsed to dataSourceExecutionOutputData
                            }
                            else null to null

                            fun getDataSourceExecutionOutputDataAndCacheParsed(): Triple<Any?, Any?, DataSourceExecutionResultCacheParsed?> {
                                val (dataSourceExecutionOutputCacheParsed, dataSourceExecutionOutputData) = dataSourceExecutableOutputFileCacheParsed

                                // Content with both "version" and "data" keys is treated as a
                                // DataSourceExecutionResult envelope, and its data field is used.
                                // Any other content is used whole. For example,
                                // {"version":…,"data":[…]} yields the inner list.
                                val resultData = if (dataSourceExecutionOutputCacheParsed != null
                                    && dataSourceExecutionOutputCacheParsed.containsKey("version")
                                    && dataSourceExecutionOutputCacheParsed.containsKey("data")
                                )
                                    mainJsonBuilder.fromJson<DataSourceExecutionResult>(
                                        dataSourceExecutionOutputCacheParsed.toJson(), object : TypeToken<DataSourceExecutionResult>() {}.type
                                    ).data
                                else
                                    dataSourceExecutionOutputData?.let {
                                        mainJsonBuilder.fromJson<Any>(
                                            it.toJson(), object : TypeToken<Any>() {}.type
                                        )
                                    }

                                // A cache-parsed value exists only when the output has the
                                // envelope shape. Otherwise it is null.
                                val resultCacheParsed = if (dataSourceExecutionOutputCacheParsed != null
                                    && dataSourceExecutionOutputCacheParsed.containsKey("version")
                                    && dataSourceExecutionOutputCacheParsed.containsKey("data")
                                )
                                    mainJsonBuilder.fromJson<DataSourceExecutionResult>(
                                        dataSourceExecutionOutputCacheParsed.toJson(), object : TypeToken<DataSourceExecutionResult>() {}.type
                                    ).cacheParsed
                                else null

                                // The data is converted to a list when possible, so the query
                                // filter below works on a fresh list. resultData stays unfiltered.
                                var data = if (resultData != null) {
                                    try {
                                        mainJsonBuilder.fromJson<ArrayList<Any>>(
                                            resultData.toJson(), object : TypeToken<ArrayList<Any>>() {}.type
                                        )
                                    } catch (e: Exception) {
                                        // not a list, keep the data as it is
                                        resultData
                                    }
                                } else null

                                val dataQuery = widget.widgetForm.dataSourceConfiguration.dataQuery
                                // The widget's data query is applied only when it is non-empty and
                                // there is data to filter.
                                if (!dataQuery.isNullOrEmpty() && data != null)
                                    data = ObjectExtensions.filterOnQuery(data, widget.widgetForm.dataSourceConfiguration.dataQuery!!)

                                // Returns, in order, the unfiltered data, the filtered data and
                                // the cache-parsed value. The destructuring below relies on that
                                // order.
                                return Triple(resultData, data, resultCacheParsed)
                            }

                            val (dataSourceExecutionResultData, dataSourceExecutionResultDataFiltered, dataSourceExecutionResultCacheParsed) = getDataSourceExecutionOutputDataAndCacheParsed()

                            // Data-source parameters are keyed by property name. A later entry
                            // with the same name replaces an earlier one.
                            val dataSourceParameters = hashMapOf<String, Any?>()

                            widget.dataSourceParameters?.forEach { dataSourceParameter ->
                                dataSourceParameters[dataSourceParameter.parameter.properties.propertyName] = dataSourceParameter.value
                            }

                            fun getWidgetExecutable(): WidgetExecutable {
                                // Every widget is built in AnimatePage frame mode. It takes the
                                // slide's organisation style CSS from the SlideExecutable created
                                // earlier.
                                val widgetExecutable = WidgetExecutable(
                                    LayerPlayerPageFrameMode.AnimatePage,
                                    widget.widgetForm.htmlSource,
                                    widget.widgetForm.cssSource,
                                    widget.widgetForm.javascriptSource,
                                    slideExecutable.slideExecutable!!.organisationStyleCssSource,
                                    widget.widgetConfiguration.scalingMode,
                                    widget.widgetConfiguration.durationMode,
                                    widget.widgetConfiguration.durationModeFixedTime,
                                    widget.widgetConfiguration.animationIn,
                                    widget.widgetConfiguration.animationOut,
                                    parameters,
                                    widget.widgetForm.libraries,
                                    dataSourceExecutionResultData,
                                    dataSourceExecutionResultDataFiltered,
                                    WidgetExecutableDataSource(
                                        pagingEnabled = widget.widgetForm.dataSourceConfiguration.pagingEnabled,
                                        pagingSize = widget.widgetForm.dataSourceConfiguration.pagingSize,
                                        parameters = dataSourceParameters
                                    ),
                                    dataSourceExecutionResultCacheParsed,
                                    widget.widgetForm.width,
                                    widget.widgetForm.height,
                                    widget.events,
                                    widget.widgetForm.defaultWidget
                                )

                                // The widget joins the layer before its parameters are finalised.
                                // The steps below change its parameters map in place.
                                layerExecutable.widgets.add(widgetExecutable)

                                // Widget parameter values overwrite the form defaults with the
                                // same property name.
                                widget.widgetParameters.forEach { widgetParameter ->
                                    // a font that refers to an organisation style font and isn't dirty takes the style's font
                                    if (widgetParameter.parameter.component == ParameterComponentConstants.fontParameterComponent) {
                                        // A font parameter's value must be a map. Any other value
                                        // fails this cast.
                                        val value = widgetParameter.value as Map<*, *>

                                        // The stored fontStyle string is matched against the known
                                        // organisation style font types. No match, or no string at
                                        // all, gives null.
                                        val usesOrganisationStyleFont = (value["fontStyle"] as? String).let { fontStyle ->
                                            return@let OrganisationStyleFontStyleType.values().firstOrNull { it.value == fontStyle }
                                        }
                                        val isDirty = (value["isDirty"] as? Boolean) == true
                                        if (!isDirty && usesOrganisationStyleFont != null) {
                                            // The font is replaced only when the style type is
                                            // recognised and the value is not flagged as dirty.
                                            widgetParameter.value = form.organisationStyle.get(usesOrganisationStyleFont)
                                        }
                                    }

                                    widgetExecutable.parameters[widgetParameter.parameter.properties.propertyName] = widgetParameter.value
                                }

                                // Resolution-specific widget parameters are applied last, so they
                                // win over both the form defaults and the widget's own values.
                                widgetResolution?.widgetParameters?.let {
                                    it.forEach { widgetParameter ->
                                        widgetExecutable.parameters[widgetParameter.parameter.properties.propertyName] = widgetParameter.value
                                    }
                                }

                                // convert items with browsable location
                                widgetExecutable.parameters.keys.forEach { widgetParameterPropertyName ->
                                    if (widgetExecutable.parameters[widgetParameterPropertyName] !is Any || (widgetExecutable.parameters[widgetParameterPropertyName] is String || widgetExecutable.parameters[widgetParameterPropertyName] is Number || widgetExecutable.parameters[widgetParameterPropertyName] is Boolean)) return@forEach
                                    // Null, string, number and boolean values are left alone. Any
                                    // other value is read as a media-library parameter. When it
                                    // names an item, it is replaced by the browsable location
                                    // followed by the item's file name with extension.
                                    val widgetParameterValue = mainJsonBuilder.fromJson<MediaLibraryItemsParameterPropertyValue>(
                                        widgetExecutable.parameters[widgetParameterPropertyName].toJson(),
                                        object : TypeToken<MediaLibraryItemsParameterPropertyValue>() {}.type
                                    )

                                    if (widgetParameterValue.item != null)
                                        widgetExecutable.parameters[widgetParameterPropertyName] = mediaLibraryItemsBrowsableLocation + mainJsonBuilder.fromJson<MediaLibraryItemsParameterPropertyValue>(
                                            widgetExecutable.parameters[widgetParameterPropertyName].toJson(),
                                            object : TypeToken<MediaLibraryItemsParameterPropertyValue>() {}.type
                                        ).item!!.fileNameWithExtension
                                }

                                // Only DSTemplate slides are affected, and only the renderUrl
                                // parameter. Its trackingId query parameter is set to the device
                                // identifier, replacing any existing value. A value that does not
                                // parse as an HTTP URL stays unchanged.
                                widgetExecutable.parameters.keys.forEach { widgetParameterPropertyName ->
                                    if (form.type == SlideFormType.DSTemplate) {
                                        if (widgetParameterPropertyName == "renderUrl")
                                            widgetExecutable.parameters[widgetParameterPropertyName].toString().toHttpUrlOrNull()?.newBuilder()
                                                ?.setQueryParameter("trackingId", configuration.dstDeviceIdentifier)?.build()?.let {
                                                    widgetExecutable.parameters[widgetParameterPropertyName] = it.toString()
                                                }
                                    }
                                }

                                return widgetExecutable
                            }
                            // The return value is not needed, because the widget was already added
                            // to its layer.
                            getWidgetExecutable()
                        }
                    }

                    return layerExecutable
                }
                // The return value is not needed, because the layer was already added to the
                // slide.
                getLayerExecutable()
            }
        }

        // Returns the copy with its executable filled in. The scheduled slide passed in is left
        // untouched.
        return slideExecutable
    }

    fun getSlideInitial(clientId: String, channelId: String, zoneId: String): ScheduleZoneCurrentPeriodSlideResult {
        val nowDateTime = LocalDateTime.now()
        // Starts from the first slide of the current period. Position 0 also means a missing form
        // file there returns an empty schedule instead of searching further.
        return toSlideExecutableIndex(clientId, channelId, zoneId, ScheduleService.getChannelZonePeriod(channelId, zoneId, nowDateTime), 0)
    }

    fun getSlideSpecific(clientId: String, channelId: String, zoneId: String, identifier: String): ScheduleZoneCurrentPeriodSlideResult {
        val nowDateTime = LocalDateTime.now()
        val currentPeriod = ScheduleService.getChannelZonePeriod(channelId, zoneId, nowDateTime)
        // An identifier that is not found gives -1, which the index normalisation turns into the
        // last slide.
        val index = currentPeriod.slides!!.indexOfFirst { it.identifier == identifier }

        return toSlideExecutableIndex(clientId, channelId, zoneId, currentPeriod, index)
    }

    fun getSlideNext(clientId: String, channelId: String, zoneId: String, identifier: String): ScheduleZoneCurrentPeriodSlideResult {
        val nowDateTime = LocalDateTime.now()
        val currentPeriod = ScheduleService.getChannelZonePeriod(channelId, zoneId, nowDateTime)
        val index = currentPeriod.slides!!.indexOfFirst { it.identifier == identifier }

        // An unknown identifier gives -1 + 1 = 0, the first slide. The last slide wraps to the
        // first.
        return toSlideExecutableIndex(clientId, channelId, zoneId, currentPeriod, index+1)
    }

    fun getSlidePrevious(clientId: String, channelId: String, zoneId: String, identifier: String): ScheduleZoneCurrentPeriodSlideResult {
        val nowDateTime = LocalDateTime.now()
        val currentPeriod = ScheduleService.getChannelZonePeriod(channelId, zoneId, nowDateTime)
        val index = currentPeriod.slides!!.indexOfFirst { it.identifier == identifier }

        // From the first slide, 0 - 1 = -1 selects the last slide. An unknown identifier gives -2,
        // which also selects the last.
        return toSlideExecutableIndex(clientId, channelId, zoneId, currentPeriod, index-1)
    }

    // slide usages

    private fun getCleanedSlideUsages(clientId: String): ArrayList<UsageSlideDataSourceExecutionOutput> {
        val directory = ViewApplication.device.directories.content

        // Needs a client state whose information updateClientState has already filled in.
        // Otherwise these assertions throw.
        val client = CLIENT_STATES[clientId]!!
        val clientSlideUsagesPath = "$directory/clients/${client.information!!.id}/${FileNameConstants.clientUsageSlideDataSourceExecutionOutputs}"
        // A missing usage file starts an empty list, so the first write creates it.
        var slideUsages = if (FileService.pathExists(clientSlideUsagesPath)) {
            FileService.readFile(clientSlideUsagesPath)!!.let {
                mainJsonBuilder.fromJson<ArrayList<UsageSlideDataSourceExecutionOutput>>(
                    it, object : TypeToken<ArrayList<UsageSlideDataSourceExecutionOutput>>() {}.type
                )
            }
        }
        else ArrayList()

        // Sorted oldest first, so everything before the first entry newer than the limit counts as
        // outdated. With entries 10, 5 and 1 minutes old and a 3-minute limit, the first newer
        // entry is at position 2, and only the last entry is kept. A position of 0 means nothing
        // is trimmed.
        slideUsages.sortBy { it.updated }
        val outdatedStartLimit = LocalDateTime.now().minus(TimeAndNumberConstants.frontendUsageOutdatingOfSlideDataSourceExecutions)
        val outdatedStart = slideUsages.indexOfFirst { it.updated.isAfter(outdatedStartLimit) }
        if (outdatedStart > 0)
            slideUsages = ArrayList(slideUsages.subList(outdatedStart, slideUsages.size))

        return slideUsages
    }

    private fun writeSlideUsages(clientId: String, slideUsages: ArrayList<UsageSlideDataSourceExecutionOutput>): Boolean {
        val directory = ViewApplication.device.directories.content

        val client = CLIENT_STATES[clientId]!!
        val clientSlideUsagesPath = "$directory/clients/${client.information!!.id}/${FileNameConstants.clientUsageSlideDataSourceExecutionOutputs}"
        // The Boolean reports whether the usage file could be written.
        return FileService.writeJSON(clientSlideUsagesPath, slideUsages)
    }

    fun slideLoad(clientId: String, channelId: String, zoneId: String, slideId: String, slideIdentifier: String, widgetId: String, dataSourceExecutionOutput: String): Boolean {
        // Locking makes the read, append and write one step, so concurrent slideLoad and
        // slideUnload calls cannot overwrite each other's changes.
        return synchronized(this) {
            // load slide usages

            val slideUsages = getCleanedSlideUsages(clientId)

            // update and write usages

            slideUsages.add(
                UsageSlideDataSourceExecutionOutput(
                    channelId,
                    zoneId,
                    slideId,
                    slideIdentifier,
                    widgetId,
                    dataSourceExecutionOutput,
                    updated = LocalDateTime.now()
                )
            )

            // Outdated entries are dropped on every load as a side effect. A new entry is appended
            // even if an identical one is already present.
            return@synchronized writeSlideUsages(clientId, slideUsages)

        }
    }

    /**
     * Removes every usage entry for this channel, zone and slide identifier, whatever the widget
     * or output. The write result is ignored.
     */
    fun slideUnload(clientId: String, channelId: String, zoneId: String, slideIdentifier: String) {
        synchronized(this) {
            // load slide usages

            val slideUsages = getCleanedSlideUsages(clientId)

            // update and write usages

            val currentWorkUsages = slideUsages
                .filter { it.channelId == channelId && it.zoneId == zoneId && it.slideIdentifier == slideIdentifier }
            // The matching entries are collected first and removed afterwards, so the list is not
            // changed while it is being filtered.
            currentWorkUsages.forEach { slideUsages.remove(it) }
            writeSlideUsages(clientId, slideUsages)
        }
    }

    // media library items

    suspend fun getMediaEndpoint(filenameWithExtension: String): String?
        = mediaService.getMediaEndpoint(filenameWithExtension, true)

    private fun getMediaLibraryItemsBrowsableLocation() = ViewApplication.device.directories.let {
        return@let if (it.contentBrowseableByAbsolutePath)
            "${"file://"}${it.content}/media-library-items/"
        else
            "${ConfigurationManager.value!!.backendApiBaseUrl}/content/media-library-items/"
    }
}
