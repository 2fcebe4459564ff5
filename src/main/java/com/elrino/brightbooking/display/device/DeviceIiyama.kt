package com.elrino.brightbooking.display.device

import android.content.Context
import android.content.Intent
import com.elrino.brightbooking.display.application.core.KioskMode
import com.elrino.brightbooking.display.application.core.LedMode
import com.elrino.brightbooking.display.application.core.ScreenControlMode
import com.elrino.brightbooking.display.application.core.ScreenMode
import com.elrino.brightbooking.display.device.helper.DeviceBase
import com.elrino.brightbooking.display.special.ShellCommandController

/**
 * Reboot goes through the root shell queue. Screen, kiosk and app install use vendor broadcasts.
 */
class DeviceIiyama(context: Context, private var shellCommandController:ShellCommandController):DeviceBase(context) {
    override fun getDisplayName(): String {
        return "Iiyama"
    }

    override fun rebootPossible(): Boolean {
        // Reboot is offered only when root is available, because the shell command needs it.
        return ShellCommandController.hasRootAccess()
    }

    override fun reboot() {
        shellCommandController.addToQueue("reboot")
    }

    override fun applicationUpdatePossible(): Boolean {
        // Determine whether root access is available on the device
        return ShellCommandController.hasRootAccess()
    }

    // Update the application from the APK
    override fun applicationUpdate(apkLocation: String) {
        val intent = Intent("com.android.xxx.installapp")
        intent.putExtra("apppath", apkLocation)
        context.sendBroadcast(intent)
    }

    // LED control path
    private val ledPath = "/sys/devices/platform/led_con_h/zigbee_reset"

    // Control the LED color on the device
    override fun ledControl(ledMode: LedMode?) {
        // Define LED color codes for different modes
        val colorCode: String? = when (ledMode) {
            LedMode.Orange -> "0x08"
            LedMode.Green -> "0x05"
            LedMode.Red -> "0x04"
            else -> null  // No color code for other modes
        }
        // Set the LED color based on the mode
        val command = if (ledMode == LedMode.Off) {
            "echo w 0x02 > $ledPath" // Turn off the LED
        } else if (colorCode == null) {
            return // No colour code for this mode, leave the LED as it is
        } else {
            "echo w 0x03 > $ledPath && echo w $colorCode > $ledPath" // Set the specified LED color
        }
        // The commands are chained with &&, so the colour value is written only if the preceding
        // 0x03 write succeeds.
        shellCommandController.addToQueue(command)
    }

    override fun screenControlPossible(): ScreenControlMode {
        return ScreenControlMode.Supported
    }

    // Control the screen on or off
    override fun screenControl(screenMode: ScreenMode?) {
        val intent = Intent("com.xxx.action.BACK_LIGHT_BRIGHTNESS")
        // 0xff (255) for On. Any other value, including null, sends 0.
        intent.putExtra("brightness", if(screenMode == ScreenMode.On) 0xff else 0)
        context.sendBroadcast(intent)
    }

    // Control the kiosk mode on or off
    override fun kioskControl(kioskMode: KioskMode?) {
        // On sends the hide broadcast. Off and null both send show.
        if(kioskMode == KioskMode.On) {
            context.sendBroadcast(Intent("elc.view.hide"))
        } else {
            context.sendBroadcast(Intent("elc.view.show"))
        }
    }

    override fun kioskControlPossible(): Boolean {
        return true
    }

    override fun ledControlPossible(): Boolean {
        return true
    }
}
