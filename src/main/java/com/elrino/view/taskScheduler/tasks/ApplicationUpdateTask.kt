/*
 * Decides whether a player's application version wish calls for an update and, when run, passes
 * the wished version's download details to the device. updateAvailable is a pure check on a
 * PlayerState. execute fetches the current player state and builds an update message from Data
 * plus the configured retry count and reboot delay. It then hands that message to
 * ViewApplication.device.
 */
package com.elrino.view.taskScheduler.tasks

import com.elrino.view.Logger
import com.elrino.view.ViewApplication
import com.elrino.view.constants.TimeAndNumberConstants
import com.elrino.view.models.applicationVersion.ApplicationVersionType
import com.elrino.view.models.applicationVersion.ApplicationVersionUpdateMoment
import com.elrino.view.models.player.PlayerHeartbeatApplicationVersionWishStateExecution
import com.elrino.view.models.player.PlayerState
import com.elrino.view.services.PlayerService
import com.elrino.view.services.messaging.MessagingPlayerMessageApplicationUpdateData
import com.elrino.view.taskScheduler.ITask

import java.time.LocalDateTime

import kotlin.jvm.JvmStatic

class ApplicationUpdateTask : ITask<ApplicationUpdateTask.Data> {

    companion object {
        @JvmStatic
        fun updateAvailable(state: PlayerState, updateMoment: ApplicationVersionUpdateMoment? = null): Boolean {
            var updateAvailable = false

            if (state.applicationVersionWishAvailable!!) {
                if (updateMoment != null && state.applicationVersionWishDataUpdateMoment != updateMoment) {
                    return updateAvailable
                }

                if (state.applicationVersionWishState == null || state.applicationVersionWishState!!.execution == PlayerHeartbeatApplicationVersionWishStateExecution.Unknown) {
                    updateAvailable = true
                }
            }

            return updateAvailable
        }
    }

    var state: PlayerState? = null
    val playerService = PlayerService()

    override fun execute(fireDate: LocalDateTime, data: Data?) {
        // data must be non-null; the !! throws here before any work is done.
        Logger.simple("Application update: updating to ${data!!.identifier}")

        val systemApplicationUpdateRetryCount = TimeAndNumberConstants.systemApplicationUpdateRetryCount
        val systemApplicationUpdateRebootDelay = TimeAndNumberConstants.systemApplicationUpdateRebootDelay.seconds
        state = playerService.getPlayerState()

        // identifier is converted with toInt, so null stays null and a non-numeric value throws
        // NumberFormatException before the device is called.
        val messageData = MessagingPlayerMessageApplicationUpdateData(
            data.name,
            data.identifier?.toInt(),
            data.downloadLocation,
            data.fileHash,
            systemApplicationUpdateRetryCount,
            systemApplicationUpdateRebootDelay
        )

        ViewApplication.device.applicationUpdate(messageData)
    }


    /**
     * Inner class, so each Data must be created through an ApplicationUpdateTask instance.
     */
    inner class Data(
        val name: String,
        val identifier: String?,
        val type: ApplicationVersionType,
        val downloadLocation: String,
        val fileHash: String
    )
}
