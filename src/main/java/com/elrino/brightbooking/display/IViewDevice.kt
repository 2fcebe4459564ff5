/*
 * Declares what a device has to provide: version, general, connection, storage, resolution and
 * screenshot messages, working directories, and commands for restart, heartbeat, deactivation,
 * certificate validation, application update, screen power and volume.
 */
package com.elrino.brightbooking.display

import com.elrino.brightbooking.display.common.ViewVersionsResult
import com.elrino.view.models.system.Directories
import com.elrino.view.services.messaging.MessagingPlayerMessageApplicationUpdateData
import com.elrino.view.services.messaging.MessagingPlayerMessageConnection
import com.elrino.view.services.messaging.MessagingPlayerMessageGeneral
import com.elrino.view.services.messaging.MessagingPlayerMessageResolution
import com.elrino.view.services.messaging.MessagingPlayerMessageScreenshot
import com.elrino.view.services.messaging.MessagingPlayerMessageStorage

interface IViewDevice {

    /**
     * The result is a nullable function, so an implementation can hand back an action for the
     * caller to run instead of running it here.
     */
    fun onKeyDown(keyCode: Int, numLockOn: Boolean): (() -> Unit)?

    val versions: ViewVersionsResult

    val general: MessagingPlayerMessageGeneral

    val connection: MessagingPlayerMessageConnection

    val storage: MessagingPlayerMessageStorage

    val resolution: MessagingPlayerMessageResolution

    val screenshot: MessagingPlayerMessageScreenshot

    fun restart()

    fun restartOnlyFrontend()

    fun heartbeat()

    fun deactivate()

    fun setDisableValidationOfCertificate(enabled: Boolean)

    val directories: Directories

    fun applicationUpdate(data: MessagingPlayerMessageApplicationUpdateData)

    fun screenOnOff(on: Boolean)

    fun volumeLevel(level: Int)
}
