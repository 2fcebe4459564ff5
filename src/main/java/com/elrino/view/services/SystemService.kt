/*
 * Gathers device status for display: it reads general, connection, resolution and storage data
 * from ViewApplication.device and wraps each in an inner snapshot class that adds human-readable
 * text fields. getStorageInformation also scans the media-library-items and slides folders under
 * the content directory for their entry count and total size. storageDiskFull builds on that
 * result to work out a free percentage and an almost-full flag for each disk. Each snapshot reads
 * its values once, when it is built, so callers must call the getter again to get fresh data.
 */
package com.elrino.view.services

import com.elrino.brightbooking.display.common.ViewVersionsResult
import com.elrino.view.ViewApplication
import com.elrino.view.constants.TimeAndNumberConstants
import com.elrino.view.helpers.FileHelper
import com.elrino.view.helpers.StringHelper
import com.elrino.view.models.device.DeviceHeartbeatConnectionMethodExtensions
import com.elrino.view.models.device.DeviceHeartbeatConnectionType
import com.elrino.view.models.device.DeviceHeartbeatConnectionTypeExtensions
import com.elrino.view.models.device.DeviceHeartbeatOperatingSystemTypeExtensions
import com.elrino.view.services.messaging.MessagingPlayerMessageConnection
import com.elrino.view.services.messaging.MessagingPlayerMessageGeneral
import com.elrino.view.services.messaging.MessagingPlayerMessageResolution
import com.elrino.view.services.messaging.MessagingPlayerMessageStorage

import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import kotlin.math.round

class SystemService {
    /**
     * Both paths are built once, when the service is constructed, from the content directory at
     * that moment.
     */
    val locationMediaLibraryItems: String = ViewApplication.device.directories.content+"/media-library-items"
    val locationSlides: String = ViewApplication.device.directories.content+"/slides"

    fun getGeneralInformation(): GeneralInformation {
        return GeneralInformation(ViewApplication.device.versions, ViewApplication.device.general)
    }

    fun getConnectionInformation(): ConnectionInformation {
        return ConnectionInformation(ViewApplication.device.connection)
    }

    fun getStorageInformation(): StorageInformation {
        val storage = ViewApplication.device.storage
        // A missing folder gives a null section, which makes the matching count, size and text in
        // StorageInformation null too. amount is the number of entries readDir returns, and size
        // is FileHelper.directorySize over the whole folder.
        val mediaLibraryItems = if(FileService.pathExists(locationMediaLibraryItems)){
            val directories = FileService.readDir(locationMediaLibraryItems)
            val totalSize = FileHelper.directorySize(locationMediaLibraryItems)
            MediaLibraryItems(amount = directories.count(), size = totalSize)
        }else{
            null
        }
        val slides = if(FileService.pathExists(locationSlides)){
            val directories = FileService.readDir(locationSlides)
            val totalSize = FileHelper.directorySize(locationSlides)
            Slides(amount = directories.count(), size = totalSize)
        }else{
            null
        }
        return StorageInformation(storage, mediaLibraryItems, slides)
    }

    /**
     * This is a computed property, so every access rescans both folders through
     * getStorageInformation; read it once per use. The percentages and flags start null and stay
     * null for any disk whose capacity is not positive.
     */
    val storageDiskFull: StorageInformationDiskFull get() {
        val storageInformation = getStorageInformation()
        val storageInformationDiskFull = StorageInformationDiskFull(
            disk1Capacity = storageInformation.disk1Capacity,
            disk1Free = storageInformation.disk1Free,
            disk1Used = storageInformation.disk1Used,
            disk1FreePercentage = null,
            disk1AlmostFull = null,
            disk2Capacity = storageInformation.disk2Capacity,
            disk2Free = storageInformation.disk2Free,
            disk2Used = storageInformation.disk2Used,
            disk2FreePercentage = null,
            disk2AlmostFull = null,
        )
        // The capacity guard keeps the division below from dividing by zero. For example, free 123
        // and capacity 500 give 24.6, which rounds to 25. kotlin.math.round sends ties to the even
        // integer, so 24.5 becomes 24.
        if(storageInformationDiskFull.disk1Capacity > 0){
            storageInformationDiskFull.disk1FreePercentage = round(storageInformation.disk1Free.toFloat() / storageInformation.disk1Capacity * 100f).toInt()
            // Check if it is below the total free space  to start removing content
            val disk1BelowFreeSpaceThreshold = storageInformation.disk1Free < (storageInformation.disk1Capacity * (TimeAndNumberConstants.contentCleanUpDiskMinimumFreeSpacePercentage / 100.0))
            val disk1BelowMinimumFreeSpace = storageInformation.disk1Free < (TimeAndNumberConstants.contentCleanUpDiskMinimumFreeSpaceBytes)
            // The disk counts as almost full only when its free space is under both limits, the
            // percentage of capacity and the fixed byte count. Being under just one of them leaves
            // the flag false.
            storageInformationDiskFull.disk1AlmostFull = disk1BelowFreeSpaceThreshold && disk1BelowMinimumFreeSpace
        }
        // A null or zero second disk leaves its percentage and flag null. Past this check
        // disk2Free must be non-null, or the !! calls throw.
        if(storageInformationDiskFull.disk2Capacity != null && storageInformationDiskFull.disk2Capacity!! > 0){
            storageInformationDiskFull.disk2FreePercentage = round(storageInformation.disk2Free!!.toFloat() / storageInformation.disk2Capacity!! * 100f).toInt()
            // Check if it is below the total free space  to start removing content
            val disk2BelowFreeSpaceThreshold = storageInformation.disk2Free!!.toDouble() < (storageInformation.disk2Capacity!! * (TimeAndNumberConstants.contentCleanUpDiskMinimumFreeSpacePercentage / 100.0))
            val disk2BelowMinimumFreeSpace = storageInformation.disk2Free!! < (TimeAndNumberConstants.contentCleanUpDiskMinimumFreeSpaceBytes)
            storageInformationDiskFull.disk2AlmostFull = disk2BelowFreeSpaceThreshold && disk2BelowMinimumFreeSpace
        }
        return storageInformationDiskFull
    }

    fun getResolutionInformation(): ResolutionInformation {
        return ResolutionInformation(ViewApplication.device.resolution)
    }

    /**
     * Because this is an inner class, each instance needs an enclosing SystemService.
     */
    inner class GeneralInformation (
        installationInformationResult: ViewVersionsResult,
        general: MessagingPlayerMessageGeneral)
    {
        val applicationVersionIdentifier = installationInformationResult.applicationVersionName

        val operatingSystemType = general.operatingSystemType
        val operatingSystemVersion = general.operatingSystemVersion
        val deviceManufacturer = general.deviceManufacturer
        val deviceModel = general.deviceModel
        val deviceSerialNumber = general.deviceSerialNumber
        val deviceFirmwareInfo = general.deviceFirmwareInfo

        /**
         * now is read a single time, so uptime, localTime and localTimeText all describe the same
         * instant.
         */
        val now: OffsetDateTime = OffsetDateTime.now()
        /**
         * This is whole seconds since ViewApplication.startUpTime; a start at 10:00:00 and a now
         * of 11:01:05 give 3665.
         */
        val uptime = now.toEpochSecond()-ViewApplication.startUpTime.toEpochSecond()
        val localTime: String = now.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
        val localTimeZone = general.timeZone
        val localTimeOffset = general.timeOffset

        val operatingSystemTypeText: String = DeviceHeartbeatOperatingSystemTypeExtensions.toText(operatingSystemType)
        val uptimeText: String = StringHelper.secondsToHHmmss(uptime)
        /**
         * This uses the localized short style, so the text depends on the default locale, unlike
         * the ISO localTime above.
         */
        val localTimeText: String = now.format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT))
    }
    
    inner class ConnectionInformation (connection: MessagingPlayerMessageConnection)
    {
        val type: DeviceHeartbeatConnectionType?    = connection.connectionType
        val interfaceName       = connection.connectionInterfaceName
        val address             = connection.connectionAddress
        val netmask             = connection.connectionNetmask
        val gateway             = connection.connectionGateway
        val method              = connection.connectionMethod
        val dns1                = connection.connectionDns1
        val dns2                = connection.connectionDns2
        val mac                 = connection.connectionMac
        
        /**
         * Each text is null when the matching connection value is null.
         */
        val typeText: String? = type?.let { DeviceHeartbeatConnectionTypeExtensions.toText(type) }
        val methodText: String? = method?.let { DeviceHeartbeatConnectionMethodExtensions.toText(method) }
    }
    
    /**
     * This is a mutable holder filled by storageDiskFull. The capacity, free and used values are
     * set when it is built, and the percentage and flag fields are set afterwards.
     */
    inner class StorageInformationDiskFull (
        var disk1Capacity: Long,
        var disk1Free: Long,
        var disk1Used: Long,
        var disk1FreePercentage: Int?,
        var disk1AlmostFull: Boolean?,
        var disk2Capacity: Long?,
        var disk2Free: Long?,
        var disk2Used: Long?,
        var disk2FreePercentage: Int?,
        var disk2AlmostFull: Boolean?
    )

    inner class StorageInformation (
        storage: MessagingPlayerMessageStorage,
        mediaLibraryItems: MediaLibraryItems?,
        slides: Slides?
    )
    {
        val disk1Capacity = storage.disk1Capacity
        val disk1Free = storage.disk1Free
        val disk1Used = storage.disk1Used

        val disk2Capacity: Long? = storage.disk2Capacity
        val disk2Free: Long? = storage.disk2Free
        val disk2Used: Long? = storage.disk2Used

        val mediaLibraryItemAmount = mediaLibraryItems?.amount
        val mediaLibraryItemSize = mediaLibraryItems?.size
        val slideAmount = slides?.amount
        val slideSize = slides?.size

        /**
         * The disk 1 values are used without null checks, unlike the disk 2 values.
         */
        val disk1Text: String = "${StringHelper.fileSizeToString(disk1Used)} used of ${StringHelper.fileSizeToString(disk1Capacity)} (${StringHelper.fileSizeToString(disk1Free)} free)"

        /**
         * A null or zero capacity gives the fixed not-available text. Otherwise disk2Used and
         * disk2Free must be non-null, or the !! throws.
         */
        val disk2Text: String = if(disk2Capacity == null || disk2Capacity == 0L) "Disk 2 not available" else "${StringHelper.fileSizeToString(disk2Used!!)} used of ${StringHelper.fileSizeToString(disk2Capacity)} (${StringHelper.fileSizeToString(disk2Free!!)} free)"

        /**
         * This is null when the folder was missing; the count is printed through toString.
         */
        val mediaLibraryItemText: String? = mediaLibraryItems?.let{ "${mediaLibraryItemAmount.toString()} media library item(s) with a size of ${StringHelper.fileSizeToString(mediaLibraryItemSize!!)}" }

        val slideText: String? = slides?.let{ "${slideAmount.toString()} slide(s) with a size of ${StringHelper.fileSizeToString(slideSize!!)}" }
        
    }

    /**
     * Holds the count and byte size of one scanned content folder, produced by
     * getStorageInformation.
     */
    inner class MediaLibraryItems (
        val amount: Int,
        val size: Long
    )

    inner class Slides (
        val amount: Int,
        val size: Long
    )
    
    inner class ResolutionInformation (connection: MessagingPlayerMessageResolution)
    {
        /**
         * Width and height are read once from the resolution message when the object is built.
         */
        var width = connection.width
        var height = connection.height
    }

}
