/*
 * Supplies small extension helpers for list appending, number formatting and LocalDateTime
 * comparisons, plus one shared Gson instance that every JSON conversion here goes through. The
 * Gson is built on the first getMainJsonBuilder call and cached in a private top-level variable,
 * so later toJson, fromJson and mainJsonBuilder calls reuse the same configuration. That
 * configuration pretty-prints, uses a custom LocalDateTime adapter, and registers the listed types
 * with either a by-ordinal or a by-string adapter.
 */
package unnamed

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.time.LocalDateTime

/**
 * Mutates and returns the receiver itself rather than a new list, so the caller's list grows;
 * a.concat(b).concat(c) appends both b and c into a.
 */
fun <T> ArrayList<T>.concat(b: Collection<T>): ArrayList<T> {
    this.addAll(b)
    return this
}

/**
 * Any Number is widened to Double first, and String.format uses the default locale, so
 * 3.14159.toFixed(2) gives "3.14" but the decimal separator follows that locale.
 */
fun Number.toFixed(decimals: Int): String {
    return "%.${decimals}f".format(this.toDouble())
}

/**
 * Equal timestamps count as "before" here; the inclusive bounds of isBetween rely on this.
 */
fun LocalDateTime.isSameOrBefore(date: LocalDateTime): Boolean {
    return this.isEqual(date) || this.isBefore(date)
}

/**
 * Mirror of isSameOrBefore: equal timestamps count as "after".
 */
fun LocalDateTime.isSameOrAfter(date: LocalDateTime): Boolean {
    return this.isEqual(date) || this.isAfter(date)
}

// In mode, '[' / ']' include the bound and '(' / ')' exclude it; unknown modes yield false
fun LocalDateTime.isBetween(start: LocalDateTime, end: LocalDateTime, mode: String): Boolean {
    // Mode must match one of these four strings exactly; anything else, such as "[" or an empty
    // string, falls through to false.
    val validModes = arrayOf("()", "[]", "[)", "(]")
    if (mode in validModes) {
        // Each entry is a lambda, so only the chosen comparison runs. Example with start 10:00 and
        // end 12:00: for this = 10:00, "[)" gives true because start.isSameOrBefore(this) holds,
        // while "()" gives false because start is not strictly before this.
        val map = hashMapOf(
                "()" to { start.isBefore(this) && end.isAfter(this) },
                "[]" to { start.isSameOrBefore(this) && end.isSameOrAfter(this) },
                "[)" to { start.isSameOrBefore(this) && end.isAfter(this) },
                "(]" to { start.isBefore(this) && end.isSameOrAfter(this) }
        )
        // The !! cannot fail because mode already passed the validModes check, and the map has the
        // same four keys.
        return map[mode]!!.invoke()
    }
    return false;
}

/**
 * Cache for the shared Gson; it stays null until the first getMainJsonBuilder call.
 */
private var jsonBuilder: Gson? = null

/**
 * The JvmName gives this getter a JVM name other than getMainJsonBuilder, which would otherwise
 * clash with the function of that name below.
 */
val mainJsonBuilder: Gson @JvmName("mainJsonBuilder") get() = getMainJsonBuilder()

fun getMainJsonBuilder(): Gson {
    if (jsonBuilder == null) {
        // Each type here gets GsonEnumByOrdinalSerializer. registerTypeAdapter binds to the exact
        // class, so a type missing from both lists falls back to Gson's default handling.
        val gsonByOrdinalSerializerTypes = arrayListOf<Type>(
                com.elrino.view.models.applicationVersion.ApplicationVersionType::class.java,
                com.elrino.view.models.applicationVersion.ApplicationVersionUpdateMoment::class.java,
                com.elrino.signagePlayerService.styling.layerStyle.BackgroundGradient::class.java,
                com.elrino.signagePlayerService.styling.layerStyle.BorderShadow::class.java,
                com.elrino.signagePlayerService.widgetExecution.DefaultWidgetType::class.java,
                com.elrino.signagePlayerService.deviceExternalDevices.DeviceExternalDeviceRs232CommandEncoding::class.java,
                com.elrino.signagePlayerService.deviceExternalDevices.DeviceExternalDeviceRs232DataBit::class.java,
                com.elrino.signagePlayerService.deviceExternalDevices.DeviceExternalDeviceRs232Handshake::class.java,
                com.elrino.signagePlayerService.deviceExternalDevices.DeviceExternalDeviceRs232ParityBit::class.java,
                com.elrino.signagePlayerService.deviceExternalDevices.DeviceExternalDeviceRs232StopBit::class.java,
                com.elrino.view.models.device.DeviceHeartbeatConnectionMethod::class.java,
                com.elrino.view.models.device.DeviceHeartbeatConnectionType::class.java,
                com.elrino.view.models.device.DeviceHeartbeatOperatingSystemType::class.java,
                com.elrino.view.models.device.DeviceProfileRebootMode::class.java,
                com.elrino.view.models.device.DeviceProfilePlayerStateScreenOnOffScheduleScreenMode::class.java,
                com.elrino.view.DeviceType::class.java,
                com.elrino.signagePlayerService.DurationMode::class.java,
                com.elrino.brightbooking.display.application.core.KioskMode::class.java,
                com.elrino.brightbooking.display.application.core.LedMode::class.java,
                com.elrino.brightbooking.display.application.core.ScreenMode::class.java,
                com.elrino.signagePlayerService.LayerPlayerPageFrameMode::class.java,
                com.elrino.signagePlayerService.LibraryFileType::class.java,
                com.elrino.view.models.mediaLibraryItem.MediaLibraryItemState::class.java,
                com.elrino.view.models.mediaLibraryItem.MediaLibraryItemType::class.java,
                com.elrino.view.services.messaging.MessagingPlatformMessageDeviceActionType::class.java,
                com.elrino.view.services.messaging.MessagingPlayerMessageMode::class.java,
                com.elrino.view.services.messaging.MessagingPlayerMessageScreenshotOrientation::class.java,
                com.elrino.view.services.messaging.MessagingPlayerMessageType::class.java,
                com.elrino.signagePlayerService.styling.organisationStyle.OrganisationStyleFontShadow::class.java,
                com.elrino.signagePlayerService.styling.organisationStyle.OrganisationStyleFontWeight::class.java,
                com.elrino.view.models.parameter.ParameterValueType::class.java,
                com.elrino.view.models.player.PlayerHeartbeatApplicationVersionWishStateExecution::class.java,
                com.elrino.signagePlayerService.PlayerMode::class.java,
                com.elrino.view.models.schedule.ScheduleZoneCurrentPeriodSlideResultState::class.java,
                com.elrino.view.models.schedule.ScheduleZoneCurrentPeriodState::class.java,
                com.elrino.signagePlayerService.scaling.ScalingMode::class.java,
                com.elrino.view.models.slide.SlideFormLayerPlayMode::class.java,
                com.elrino.view.models.slide.SlideFormPlayMode::class.java,
                com.elrino.view.models.system.StorageConfigurationMode::class.java,
                com.elrino.brightbooking.display.common.ViewScreenshotResultOrientation::class.java,
                com.elrino.view.models.slide.SlideFormType::class.java
        )

        // Each type here gets GsonEnumByStringSerializer instead; a type should sit in only one
        // list, since the later registration for the same type would replace the earlier one.
        val gsonByStringSerializerTypes = arrayListOf<Type>(
                com.elrino.view.helpers.ByteCategory::class.java,
                com.elrino.view.constants.LogConstants::class.java,
                com.elrino.view.services.messaging.MessagingCoreMessageActionType::class.java,
                com.elrino.view.services.messaging.MessagingCoreMessageInformationResponseType::class.java,
                com.elrino.view.services.messaging.MessagingCoreMessageKey::class.java,
                com.elrino.view.services.messaging.MessagingPlatformMessageKey::class.java,
                com.elrino.view.taskScheduler.TaskSchedulerTasks::class.java
        )

        // Pretty printing makes every output string multi-line and indented.
        val builder = GsonBuilder().setPrettyPrinting().registerTypeAdapter(LocalDateTime::class.java, com.elrino.view.helpers.GsonLocalDateTimeSerializer())

        for (type in gsonByOrdinalSerializerTypes) {
            builder.registerTypeAdapter(type, com.elrino.view.helpers.GsonEnumByOrdinalSerializer<Nothing>())
        }

        for (type in gsonByStringSerializerTypes) {
            builder.registerTypeAdapter(type, com.elrino.view.helpers.GsonEnumByStringSerializer<Nothing>())
        }

        // The instance is cached only after all adapters are registered, so callers never receive
        // a partly configured Gson.
        jsonBuilder = builder.create()
    }

    return jsonBuilder!!
}

/**
 * A null receiver is allowed; Gson renders it as the text "null".
 */
fun Any?.toJson(): String {
    return getMainJsonBuilder().toJson(this)
}

inline fun <reified T> String.fromJson(): T {
    // The anonymous TypeToken subclass keeps the full generic type of the reified T, so
    // json.fromJson<List<Foo>>() yields Foo elements rather than generic maps.
    val type = object : TypeToken<T>() {}.type
    return getMainJsonBuilder().fromJson(this, type)
}
