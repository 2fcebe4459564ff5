/*
 * Rooted ProDvx SLB or XPL board that drives its LEDs over the serial port `/dev/ttyS1` instead of
 * sysfs. Reboot, update, screen and kiosk handling are inherited from DeviceProDvx.
 */
package com.elrino.brightbooking.display.device;

import android.content.Context;
import android.util.Log;

import com.elrino.brightbooking.display.application.core.LedMode;
import com.elrino.brightbooking.display.special.ShellCommandController;

public class DeviceProDvxSlbOrXplRooted extends DeviceProDvx {
    /**
     * Static, so it is shared by all instances: the port setup command is queued only on the first
     * LED call in the process.
     */
    public static Boolean ledsInitialized = false;

    public DeviceProDvxSlbOrXplRooted(Context context, ShellCommandController shellCommandController) {
        super(context, shellCommandController);
    }

    @Override
    public String getDisplayName() {
        return "ProDvx SlbOrXplRooted";
    }

    @Override
    public void ledControl(LedMode mode) {
        if (!ledsInitialized) {
            shellCommandController.addToQueue("busybox stty -F /dev/ttyS1 115200");
            ledsInitialized = true;
        }

        String r = "00";
        String g = "7F";
        Log.d("brightbooking-root", "Leds mode " + mode);
        // Worked values: Green keeps r=00 and g=7F. Red falls through with g=00 and r=7F. Orange
        // sets r=3C, then falls through, giving g=3C and r=7F. Any other mode gives r=00 and g=00.
        switch (mode) {
            case Orange:
                r = "3C";
            case Red:
                g = r;
                r = "7F";
                break;
            case Green:
                break;
            default:
                g = "00";
                break;
        }

        // Each segment becomes \xF1\x00\x<r>\x<g>. The frame is \x55\xAA, then 52 copies of that
        // segment, then \x88, sent as a single echo command.
        StringBuilder color = new StringBuilder("F1\\x00\\x" + r + "\\x" + g);

        StringBuilder ledValues = new StringBuilder("echo -en '\\x55\\xAA");
        for (int i = 0; i < 52; i++) {
            ledValues.append("\\x").append(color);
        }
        ledValues.append("\\x88' > /dev/ttyS1");
        shellCommandController.addToQueue(ledValues.toString());
    }
}
