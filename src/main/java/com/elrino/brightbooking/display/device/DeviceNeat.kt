/*
 * Adapts a device whose details and status LED are reached through an API that RetrofitWrapper
 * builds with an authentication interceptor. Init queues a background fetch of NeatDeviceInfo and
 * stores the result in deviceInfo. getDeviceInfo and getConnectionInformation read that field and
 * fall back to the DeviceBase values while it is null. LED changes run as fire-and-forget
 * coroutines and settings navigation goes through a system intent. Reboot, screen, update and
 * kiosk control report unsupported and have empty bodies.
 */
package com.elrino.brightbooking.display.device

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.elrino.brightbooking.display.api.IApiDefinitionDeviceNeat
import com.elrino.brightbooking.display.api.retrofit.RetrofitWrapper
import com.elrino.brightbooking.display.application.core.KioskMode
import com.elrino.brightbooking.display.application.core.LedMode
import com.elrino.brightbooking.display.application.core.ScreenControlMode
import com.elrino.brightbooking.display.application.core.ScreenMode
import com.elrino.brightbooking.display.common.ConnectionInformation
import com.elrino.brightbooking.display.common.DeviceInfo
import com.elrino.brightbooking.display.device.helper.DeviceBase
import com.elrino.brightbooking.display.device.neat.NeatDeviceInfo
import com.elrino.brightbooking.display.device.neat.NeatLedState
import com.elrino.brightbooking.display.utils.Command
import com.elrino.brightbooking.display.utils.DeviceNavigateTo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DeviceNeat(context: Context) : DeviceBase(context) {
    /**
     * Null until the init fetch completes, and it stays null if that fetch throws or returns no
     * body.
     */
    private var deviceInfo: NeatDeviceInfo? = null

    override fun getDisplayName(): String {
        return "Neat"
    }

    override fun init(onDone: Command) {
        initRunnables.add(Runnable {
            // initRunNext runs after the try/catch, so the init chain continues whether or not the
            // fetch succeeded; deviceInfo is written from a Default-dispatcher thread.
            GlobalScope.launch(Dispatchers.Default) {
                try {
                    deviceInfo = RetrofitWrapper.CreateWithNeatAuthenticationInterceptor()
                        .create(IApiDefinitionDeviceNeat::class.java).deviceInfo().execute().body()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                initRunNext()
            }
        })
        super.init(onDone)
    }

    override fun getDeviceInfo(): DeviceInfo {
        // The arguments are firmware version, display name, mapped model name and serial number,
        // in that order. An unrecognised code such as nf99z1 yields "Model Unknown" instead of
        // failing.
        val deviceInfo = this.deviceInfo ?: return super.getDeviceInfo()
        // Map the Neat model code to a readable product name
        return DeviceInfo(deviceInfo.firmwareVersion, this.getDisplayName(), when (deviceInfo.model) {
            "nf19a1" -> "Pad"
            "nf19b1" -> "Bar"
            "nf20c1" -> "Board"
            "nf21d1" -> "Bar Pro"
            "nf21f1" -> "Frame"
            "nf22e1" -> "Bar Gen 2"
            "nf22h1" -> "Board 50"
            "nf23l1" -> "Center"
            else -> "Model Unknown"
        }, deviceInfo.serialNumber )
    }

    override fun getConnectionInformation(): ConnectionInformation {
        val connectionInformation = super.getConnectionInformation()
        val deviceInfo = this.deviceInfo ?: return connectionInformation
        // getOrDefault yields null for a missing interface. With eth0 blank and wlan0 set, wlan0
        // is used. If both are blank or absent, the MAC from the base class is kept.
        val eth0 = deviceInfo.macAddresses.getOrDefault("eth0", null)
        val wlan0 = deviceInfo.macAddresses.getOrDefault("wlan0", null)
        // Prefer the wired MAC address, fall back to the wireless one
        if(!eth0.isNullOrBlank()) {
            connectionInformation.mac = eth0
        } else if(!wlan0.isNullOrBlank()) {
            connectionInformation.mac = wlan0
        }
        return connectionInformation
    }

    override fun reboot() {
    }

    override fun rebootPossible(): Boolean {
        return false
    }

    override fun screenControlPossible(): ScreenControlMode {
        return ScreenControlMode.NotSupported
    }

    override fun screenControl(screenMode: ScreenMode) {
    }

    override fun ledControlPossible(): Boolean {
        return true
    }

    override fun ledControl(ledMode: LedMode) {
        // Green, Orange and Red map to available, custom and busy, and any other LedMode turns the
        // LED off.
        val neatLedState = when (ledMode) {
            LedMode.Green -> NeatLedState.available
            LedMode.Orange -> NeatLedState.custom
            LedMode.Red -> NeatLedState.busy
            else -> NeatLedState.offline
        };

        // Returns to the caller at once, and any failure is printed rather than reported back.
        GlobalScope.launch(Dispatchers.Default) {
            try {
                val neatDevice =
                    RetrofitWrapper.CreateWithNeatAuthenticationInterceptor()
                        .create(IApiDefinitionDeviceNeat::class.java);
                // Reset the LED first, then apply the requested state
                neatDevice.led(NeatLedState.offline, 100).execute();
                // An offline target is already reached by the reset request, so only one call is
                // sent instead of two.
                if (neatLedState != NeatLedState.offline) {
                    neatDevice.led(neatLedState, 100).execute();
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun applicationUpdatePossible(): Boolean {
        return false
    }

    override fun applicationUpdate(apkLocation: String) {
    }

    override fun kioskControlPossible(): Boolean {
        return false
    }

    override fun kioskControl(kioskMode: KioskMode) {
    }

    override fun navigateTo(activity: Activity, navigateTo: DeviceNavigateTo?) {
        // Exit finishes every activity in the task's affinity. All three settings targets open the
        // same system settings screen, which the new-task flag starts in its own task. Any other
        // target, or null, is ignored.
        when (navigateTo) {
            DeviceNavigateTo.Exit -> {
                activity.finishAffinity()
            }

            DeviceNavigateTo.Settings, DeviceNavigateTo.SettingsDateTime, DeviceNavigateTo.SettingsBluetooth -> {
                val intent = Intent("neat.LAUNCH_SYSTEM_SETTINGS")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent);
            }

            else -> {

            }
        }
    }
}
