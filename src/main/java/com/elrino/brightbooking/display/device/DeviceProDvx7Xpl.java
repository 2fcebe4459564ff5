/*
 * Variant of the rooted ProDvx for the 7Xpl board. It keeps the inherited shell-based reboot,
 * update, screen and kiosk handling. For the LEDs it writes directly to red, green, blue and power
 * sysfs files from the app process instead of queuing shell commands. Kiosk changes also send the
 * status bar broadcast from the app's context.
 */
package com.elrino.brightbooking.display.device;

import android.content.Context;
import android.content.Intent;

import com.elrino.brightbooking.display.application.core.KioskMode;
import com.elrino.brightbooking.display.application.core.LedMode;
import com.elrino.brightbooking.display.special.ShellCommandController;

import java.io.File;
import java.io.FileOutputStream;

public class DeviceProDvx7Xpl extends DeviceProDvx {
    private String LED_R = "/sys/class/leds/ledR/brightness";
    private String LED_G = "/sys/class/leds/ledG/brightness";
    private String LED_B = "/sys/class/leds/ledB/brightness";
    private String LED_POWER = "/sys/class/leds/led_pwr/brightness";

    public DeviceProDvx7Xpl(Context context, ShellCommandController shellCommandController) {
        super(context, shellCommandController);
    }

    @Override
    public String getDisplayName() {
        return "ProDvx 7Xpl";
    }

    @Override
    public void ledControl(LedMode mode) {
        Boolean turnRedOn = false;
        Boolean turnGreenOn = false;
        Boolean powerOn = false;
        // Orange falls through into Red, giving red, green and power on. Off or any unlisted mode
        // leaves all three false, so every LED file gets "00".
        switch (mode) {
            case Orange:
                turnGreenOn = true;
            case Red:
                turnRedOn = true;
                powerOn = true;
                break;
            case Green:
                turnGreenOn = true;
                powerOn = true;
                break;
        }

        ledWriteValue(LED_R, turnRedOn ? "01" : "00");
        ledWriteValue(LED_G, turnGreenOn ? "01" : "00");
        // Blue is written "00" on every call, so no mode uses it.
        ledWriteValue(LED_B, "00");
        ledWriteValue(LED_POWER, powerOn ? "255" : "00");
    }

    private void ledWriteValue(String led, String value) {
        File ledFile = new File(led);
        // Opened in append mode and closed by try-with-resources. An exception is printed and
        // swallowed, so a failure on one LED file does not stop the writes to the others.
        try (FileOutputStream fOutS = new FileOutputStream(ledFile, true)) {
            fOutS.write(value.getBytes());
        }
        catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    @Override
    public void kioskControl(KioskMode mode) {
        // The parent queues the shell commands, including its own broadcast. The same action is
        // then sent through the Android context, and any Throwable from that send is only printed.
        super.kioskControl(mode);

        try {
            context.sendBroadcast(new Intent("action.HIDE_SHOW_STATUSBAR"));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
