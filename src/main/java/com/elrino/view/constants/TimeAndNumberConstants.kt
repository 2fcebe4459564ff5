package com.elrino.view.constants

import java.time.Duration
import java.time.Period

object TimeAndNumberConstants
{
    /// <summary>
    /// Gets the number of milliseconds being used for a setting the socket timeout time.
    /// </summary>
    val webSocketTimeout = 60 * 1000

    /// <summary>
    /// Gets the number of milliseconds being used for a setting the screenshot invocation timeout time.
    /// </summary>
    val screenshotTimeoutTime = 20 * 1000

    /// <summary>
    /// Gets the time span before an execution access token should be regenerated.
    /// </summary>
    val ensurationAccesToken = Duration.ofMinutes(10)

    /// <summary>
    /// Gets the time span before an execution storage token should be regenerated.
    /// </summary>
    val ensurationStorageToken = Duration.ofMinutes(10)

    /// <summary>
    /// Gets the timespan between client connection last seen updates.
    /// </summary>
    val clientConnectionLastSeenUpdateInterval = Duration.ofSeconds(60)

    /// <summary>
    /// Gets the timespan until a client connection is considered outdated.
    /// </summary>
    val clientConnectionOutdated = Duration.ofSeconds(180)

    /// <summary>
    /// Gets the timespan until a client connection is considered outdated after communications failure (eg. after exceptions).
    /// </summary>
    val clientConnectionOutdatedAtFailure = Duration.ofDays(14)

    /// <summary>
    /// Gets the timespan around slide schedule(s) that the data source executions are valid for.
    /// </summary>
    val dataSourceExecutionRange = Duration.ofMinutes(15)

    /// <summary>
    /// Gets the data source execution execution time (in milliseconds).
    /// </summary>
    val dataSourceExecutionExecutionTime = 45 * 1000

    /// <summary>
    /// Gets the data source execution execution timeout time (in milliseconds).
    /// </summary>
    val dataSourceExecutionExecutionTimeout = dataSourceExecutionExecutionTime + 5 * 1000

    /// <summary>
    /// Gets the data source execution proxy timeout time (in milliseconds).
    /// </summary>
    val dataSourceExecutionProxyTimeout = dataSourceExecutionExecutionTime - 5 * 1000

    /// <summary>
    /// Gets the timespan (from now) that a slide data source execution should get outdated.
    /// </summary>
    val frontendUsageOutdatingOfSlideDataSourceExecutions = Duration.ofHours(1)

    /// <summary>
    /// Gets the timespan (from now) that a data source execution resource should get outdated.
    /// </summary>
    val frontendUsageOutdatingOfDateSourceExecutionResources = Duration.ofHours(2)

    /// <summary>
    /// Gets the content clean up disk minimum free space as percentage to be cleaned up (when no minimum free space in bytes are given).
    /// </summary>
    val contentCleanUpDiskMinimumFreeSpacePercentage = 5

    /// <summary>
    /// Gets the content clean up disk minimum free space as bytes that are in any case now to be cleaned up.
    /// </summary>
    val contentCleanUpDiskMinimumFreeSpaceBytes = 5L * 1024L * 1024L * 1024L

    /// <summary>
    /// Gets the amount of items cleaned up per batch in the content disk clean up.
    /// </summary>
    val contentCleanUpDiskCleanUpBatchAmount = 25

    /// <summary>
    /// Gets the period to use to define the orphaned slide expiration date from the date of the content clean up.
    /// </summary>
    val contentCleanUpOrphanedExpirationSlides = Period.ofMonths(1)

    /// <summary>
    /// Gets the period to use to define the media library item expiration date from the date of the content clean up.
    /// </summary>
    val contentCleanUpOrphanedExpirationMediaLibraryItems = Period.ofMonths(1)

    /// <summary>
    /// Gets the content update retry interval on exception.
    /// </summary>
    val contentUpdateScheduleExceptionRetryInterval = Duration.ofMinutes(1)

    /// <summary>
    /// Gets the range the schedule of slides should get recreated on.
    /// </summary>
    val contentUpdateScheduleRange = Duration.ofDays(14)

    /// <summary>
    /// Gets the minimum range left in the content update schedule range before retrying to update the schedule(s).
    /// </summary>
    val contentUpdateScheduleRangeMinimumRangeLeft = Duration.ofDays(7)

    /// <summary>
    /// Gets the retry count of application updates.
    /// </summary>
    val systemApplicationUpdateRetryCount = 3

    /// <summary>
    /// Gets the wait time (delay) between the reboot requests before actually rebooting when applying an application update.
    /// </summary>
    val systemApplicationUpdateRebootDelay = Duration.ofSeconds(10)

    /// <summary>
    /// Gets the retry count of firmware updates.
    /// </summary>
    val systemFirmwareUpdateRetryCount = 3

    /// <summary>
    /// Gets the wait time (delay) between the reboot requests and the actual reboot when updating firmware.
    /// </summary>
    val systemFirmwareUpdateRebootDelay = Duration.ofSeconds(10)

    /// <summary>
    /// Gets the wait time (delay) between the reboot requests and the actual reboot.
    /// </summary>
    val systemRebootDelay = Duration.ofSeconds(30)

    /// <summary>
    /// Gets the check interval for a scheduled reboot and call a reboot immediately if elapsed.
    /// </summary>
    val systemRebootRepeatInterval = Duration.ofMinutes(2)

    /// <summary>
    /// Gets the timespan before a scheduled reboot the system should look for any new update and install it.
    /// </summary>
    val systemRebootApplicationUpdateBeforeScheduleReboot = Duration.ofMinutes(30)

    /// <summary>
    /// Gets the timeout of the application update before a scheduled reboot.
    /// </summary>
    val systemRebootApplicationUpdateTimeout = Duration.ofMinutes(60)

    /// <summary>
    /// The no frontend heartbeat before executing a restart
    /// </summary>
    val systemNoFrontendHeartbeatRestart = Duration.ofMinutes(30)

    /// <summary>
    /// The no frontend heartbeat before executing a frontend restart.
    /// </summary>
    val systemNoFrontendHeartbeatFrontendRestart = Duration.ofMinutes(5)

    /// <summary>
    /// Gets the delay to turn off the screen.
    /// </summary>
    val systemScreenOffDelay = Duration.ofSeconds(15)

    /// <summary>
    /// Gets the user interaction delay.
    /// </summary>
    val systemUserInteractionDelay = Duration.ofMinutes(1)
}
