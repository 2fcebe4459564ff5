/*
 * Returns the stored player configuration as JSON and, depending on whether one exists, either
 * prepares the player to run or triggers a heartbeat. When a configuration is found, it applies
 * the certificate-verification setting to the device, starts the scheduled jobs and fills in where
 * the frontend should load fonts from before replying. When none is found, it fires the Heartbeat
 * job, throttled through the shared DeviceApi.lastHeartbeatEnqueue timestamp so repeated polls
 * trigger at most one heartbeat per five minutes. The reply body is the configuration, or null
 * when none was found.
 */
package com.elrino.view.api.player

import com.elrino.view.ConfigurationManager
import com.elrino.view.Logger
import com.elrino.view.ViewApplication
import com.elrino.view.api.player.DeviceApi.Companion.lastHeartbeatEnqueue
import com.elrino.view.constants.LogConstants
import com.elrino.view.helpers.ApiHelper
import com.elrino.view.services.PlayerService
import com.elrino.view.taskScheduler.TaskSchedulerTasks
import io.javalin.http.Context
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

object ConfigurationApi {
    fun getConfiguration(context: Context) {
        val configurationFromFile = PlayerService().getConfigurationFromFile()

        if (configurationFromFile != null) {
            // Set the disableHttpsCertificateVerification
            val disableSslVerification = configurationFromFile.profile?.disableHttpsCertificateVerification == true
            // A missing profile or missing flag counts as false, so verification is only disabled
            // when the flag is explicitly true.
            ViewApplication.device.setDisableValidationOfCertificate(disableSslVerification)

            Logger.info(LogConstants.BackendSystem, "Configuration found, so ready to continue with starting the player")

            ViewApplication.taskScheduler.startAndScheduleJobs()

            // How does current frontend access files
            val fontsBrowseableLocation = if (ViewApplication.device.directories.contentBrowseableByAbsolutePath) {
                "file://${ViewApplication.device.directories.content}/fonts/"
            } else {
                "${ConfigurationManager.value!!.backendApiBaseUrl}/content/fonts/"
            }

            configurationFromFile.fontsBrowseableLocation = fontsBrowseableLocation
        } else {
            Logger.info(LogConstants.BackendSystem, "Configuration not found")

            // Only enqueue if there was no trigger yet or the last one was more than 5 minutes ago
            if (lastHeartbeatEnqueue != null && lastHeartbeatEnqueue!!.isBefore(LocalDateTime.now().minusMinutes(5))) {
                Logger.info(LogConstants.BackendSystem, "Triggering heartbeat now")

                // Stamped before firing, so any poll within the next five minutes falls into the
                // final branch and only logs the last trigger time.
                lastHeartbeatEnqueue = LocalDateTime.now()

                ViewApplication.taskScheduler.fireJob(TaskSchedulerTasks.Heartbeat)
            } else if (lastHeartbeatEnqueue == null) {
                Logger.info(LogConstants.BackendSystem, "Triggering heartbeat now")

                lastHeartbeatEnqueue = LocalDateTime.now()

                ViewApplication.taskScheduler.fireJob(TaskSchedulerTasks.Heartbeat)
            } else {
                Logger.info(
                    LogConstants.BackendSystem,
                    "Not triggering heartbeat (yet, last trigger was at ${
                        lastHeartbeatEnqueue!!.format(
                            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                        )
                    })"
                )
            }
        }

        ApiHelper.returnOkResponseJson(context, configurationFromFile)
    }
}
