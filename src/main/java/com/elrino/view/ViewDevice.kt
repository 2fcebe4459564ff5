/*
 * Implements the player-side device interface by sending hardware actions (reboot, volume) to the
 * device wrapper and everything else to the view listeners. Listener results are copied into the
 * messaging player message types. The screenshot getter makes a callback-based request look
 * synchronous: it registers a sleeper under a random promise id, asks for a screenshot, and sleeps
 * until the callback's wakeUp interrupts it or the timeout passes. Key presses become deferred
 * ActionService calls. viewListeners is nullable, but every member that uses it dereferences it
 * with !!, so it must be set before those members are called.
 */
package com.elrino.view

import android.view.KeyEvent
import com.elrino.brightbooking.display.IViewDevice
import com.elrino.brightbooking.display.activities.views.view.IViewListeners
import com.elrino.brightbooking.display.activities.views.view.ViewApplicationUpdateRequest
import com.elrino.brightbooking.display.common.ViewVersionsResult
import com.elrino.brightbooking.display.device.IDevice
import com.elrino.view.constants.LogConstants
import com.elrino.view.constants.TimeAndNumberConstants
import com.elrino.view.helpers.AsyncResolverHelper
import com.elrino.view.helpers.Sleeper
import com.elrino.view.models.device.DeviceHeartbeatOperatingSystemType
import com.elrino.view.models.system.Directories
import com.elrino.view.services.ActionService
import com.elrino.view.services.messaging.MessagingPlayerMessageApplicationUpdateData
import com.elrino.view.services.messaging.MessagingPlayerMessageConnection
import com.elrino.view.services.messaging.MessagingPlayerMessageGeneral
import com.elrino.view.services.messaging.MessagingPlayerMessageResolution
import com.elrino.view.services.messaging.MessagingPlayerMessageScreenshot
import com.elrino.view.services.messaging.MessagingPlayerMessageStorage
import com.elrino.view.services.messaging.player.handlers.KeyPressedHandler
import com.elrino.view.services.messaging.toPlayerMessage
import com.google.gson.reflect.TypeToken
import unnamed.mainJsonBuilder
import unnamed.toJson

import java.util.UUID
import java.util.concurrent.TimeoutException

class ViewDevice(var deviceWrapper: IDevice, var basePath: String, var viewListeners: IViewListeners?) : IViewDevice {
    /**
     * Its sleepers map is shared between screenshot and the callback's wakeUp; every access here
     * synchronizes on the map itself.
     */
    var asyncResolverHelper: AsyncResolverHelper = AsyncResolverHelper()

    /**
     * Rebuilt on each read, so a change to basePath shows up at once; basePath "/a" gives
     * "/a/content", "/a/logs" and "/a/public".
     */
    override val directories: Directories get() {
        return Directories(basePath,
            "$basePath/content",
            false,
            "$basePath/logs",
            "$basePath/public")
    }

    override val versions: ViewVersionsResult get() {
        return viewListeners!!.getInstallationInformation()
    }

    override val general: MessagingPlayerMessageGeneral get() {
        val result = viewListeners!!.getGeneral()

        return MessagingPlayerMessageGeneral(DeviceHeartbeatOperatingSystemType.Android,
            result.operatingSystemVersion,
            result.deviceManufacturer,
            result.deviceModel,
            result.deviceSerialNumber,
            result.deviceFirmwareInfo,
            result.timeZone,
            result.timeOffset)
    }

    override val connection: MessagingPlayerMessageConnection get() {
        val result = viewListeners!!.getConnection()

        return MessagingPlayerMessageConnection(result.connectionType,
            result.connectionInterfaceName,
            result.connectionAddress,
            result.connectionNetmask,
            result.connectionGateway,
            result.connectionMethod,
            result.connectionDns1,
            result.connectionDns2,
            result.connectionMac)
    }

    override val storage: MessagingPlayerMessageStorage get() {
        val result = viewListeners!!.getStorage()

        return MessagingPlayerMessageStorage(result.disk1Capacity,
            result.disk1Free,
            result.disk1Used,
            result.disk2Capacity,
            result.disk2Free,
            result.disk2Used)
    }

    override val resolution: MessagingPlayerMessageResolution get() {
        val result = viewListeners!!.getResolution()

        return MessagingPlayerMessageResolution(result.width, result.height)
    }

    override val screenshot: MessagingPlayerMessageScreenshot get() {
        // A fresh id per call gives concurrent screenshot requests separate sleeper entries.
        val promiseId = UUID.randomUUID().toString()

        // The sleeper is registered before the request goes out, so the entry already exists
        // whenever the callback delivers its result.
        synchronized(asyncResolverHelper.sleepers) {
            if (asyncResolverHelper.sleepers[promiseId] == null) {
                asyncResolverHelper.sleepers[promiseId] = Sleeper(Thread.currentThread())
            }
        }

        viewListeners!!.getScreenshot {
            var message =
                MessagingPlayerMessageScreenshot(it.base64, it.orientation.toPlayerMessage())
            // The id carries promiseId on the result, tying it back to this call's sleeper entry.
            message.id = promiseId
            asyncResolverHelper.wakeUp(message)
        }

        val timeout = TimeAndNumberConstants.screenshotTimeoutTime

        // The waiting thread is interrupted once the screenshot result has been delivered
        try {
            // Finishing the whole sleep means no result arrived; after logging, control leaves the
            // try and reaches the TimeoutException below.
            Thread.sleep(timeout.toLong())
            Logger.verbose(LogConstants.BackendSocketServerPlayer,
                "Promise $promiseId timed out in $timeout ms: Screenshot")
        } catch (e: InterruptedException) {
            // Reaching here normally means the result was delivered, and it is read from the
            // sleeper for this promiseId. An interrupt without a result is rethrown.
            val promiseResult = synchronized(asyncResolverHelper.sleepers) { asyncResolverHelper.sleepers[promiseId]?.result } ?: throw e
            // Passing the result through JSON turns whatever object the sleeper holds into a
            // MessagingPlayerMessageScreenshot.
            val json = promiseResult.toJson()
            val type = object : TypeToken<MessagingPlayerMessageScreenshot>() {}.type
            return mainJsonBuilder.fromJson(json, type)
        } finally {
            // Runs on return, rethrow and timeout alike, so each call removes its own entry and
            // the map does not keep finished promises.
            synchronized(asyncResolverHelper.sleepers) { asyncResolverHelper.sleepers.remove(promiseId) }
        }

        // Reached only when the sleep ended without an interrupt.
        throw TimeoutException()
    }

    override fun restart() {
        deviceWrapper.reboot()
    }

    override fun restartOnlyFrontend() {
        viewListeners!!.restartOnlyFrontend()
    }

    override fun heartbeat() {
        viewListeners!!.heartbeat()
    }

    override fun deactivate() {
        viewListeners!!.deactivate()
    }

    override fun applicationUpdate(
        messagingPlayerMessageApplicationUpdateData: MessagingPlayerMessageApplicationUpdateData,
    ) {
        // Copies the message fields into the listeners' own request type, field for field.
        val data = ViewApplicationUpdateRequest(
            messagingPlayerMessageApplicationUpdateData.versionCode,
            messagingPlayerMessageApplicationUpdateData.name,
            messagingPlayerMessageApplicationUpdateData.url,
            messagingPlayerMessageApplicationUpdateData.hash)
        viewListeners!!.applicationUpdate(data)
    }

    override fun screenOnOff(on: Boolean) {
        viewListeners!!.screenControl(on)
    }

    override fun volumeLevel(level: Int) {
        deviceWrapper.volumeLevel(level)
    }

    override fun setDisableValidationOfCertificate(enabled: Boolean) {
        viewListeners!!.setDisableValidationOfCertificate(enabled)
    }

    /**
     * Every key wakes the screen and notifies KeyPressedHandler, even keys that map to no action.
     * The caller gets a deferred action to run, or null when the key is not mapped.
     */
    override fun onKeyDown(keyCode: Int, numLockOn: Boolean): (() -> Unit)? {
        screenOnOff(true)
        KeyPressedHandler.handle()

        return when {
            // Android's digit keycodes run from 7 for 0 to 16 for 9, so subtracting 7 gives
            // channels 1 to 9; KEYCODE_5 (12) selects channel 5. Keycode 7 is outside the range
            // and falls to else.
            keyCode in 8..16 ->
                { { ActionService.channelSpecificNumber(keyCode - 7, true) } }

            // Numpad digits run from 144 for 0 to 153 for 9 and count only while num lock is on;
            // 147 minus 144 selects channel 3.
            keyCode in 145..153 && numLockOn ->
                { { ActionService.channelSpecificNumber(keyCode - 144, true) } }

            // Each action below has two keys, one keyboard or D-pad key and one remote-control
            // key.
            keyCode == KeyEvent.KEYCODE_S -> { { ActionService.toggleOverlay() } }
            keyCode == KeyEvent.KEYCODE_PROG_BLUE -> { { ActionService.toggleOverlay() } }

            keyCode == KeyEvent.KEYCODE_DPAD_LEFT -> { { ActionService.channelPrevious() } }
            keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN -> { { ActionService.channelPrevious() } }

            keyCode == KeyEvent.KEYCODE_DPAD_RIGHT -> { { ActionService.channelNext() } }
            keyCode == KeyEvent.KEYCODE_CHANNEL_UP -> { { ActionService.channelNext() } }

            else -> null
        }
    }
}
