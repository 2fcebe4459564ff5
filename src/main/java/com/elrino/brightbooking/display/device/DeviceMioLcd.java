/*
 * Maps device commands onto shell command strings queued on a ShellCommandController, which is the
 * only way this class reaches the hardware. Reboot and application update report themselves
 * possible only with root access, yet the action methods queue their commands without checking it
 * themselves. LED and backlight commands come from protected string fields that a subclass can
 * reassign. Kiosk control is reported unsupported and does nothing.
 */
package com.elrino.brightbooking.display.device;

import android.content.Context;

import com.elrino.brightbooking.display.application.core.KioskMode;
import com.elrino.brightbooking.display.application.core.LedMode;
import com.elrino.brightbooking.display.application.core.ScreenControlMode;
import com.elrino.brightbooking.display.application.core.ScreenMode;
import com.elrino.brightbooking.display.device.helper.DeviceBase;
import com.elrino.brightbooking.display.special.ShellCommandController;

public class DeviceMioLcd extends DeviceBase
{
    /**
     * Protected, so a subclass can assign its own LED commands; ledControl queues whatever these
     * fields hold.
     */
    protected String LED_RED = "";
    protected String LED_ORANGE = "";
    protected String LED_GREEN = "";
    protected String LED_TURN_ON = "";
    protected String LED_TURN_OFF = "";
    protected String BACKLIGHT_TURN_ON = "echo 255 > sys/class/backlight/backlight/brightness";
    protected String BACKLIGHT_TURN_OFF = "echo 0 > sys/class/backlight/backlight/brightness";

    /**
     * Injected controller that receives every command; this class never runs a shell command
     * itself.
     */
    ShellCommandController shellCommandController;

    public DeviceMioLcd(Context context, ShellCommandController shellCommandController)
    {
        super(context);
        this.shellCommandController = shellCommandController;
    }

    @Override
    public String getDisplayName() {
        return "";
    }

    @Override
    public boolean rebootPossible()
    {
        return ShellCommandController.hasRootAccess();
    }

    @Override
    public void reboot()
    {
        // Queued even without root access; rebootPossible is what reports whether it can work.
        shellCommandController.addToQueue("reboot");
    }

    @Override
    public boolean applicationUpdatePossible()
    {
        return ShellCommandController.hasRootAccess();
    }

    @Override
    public void applicationUpdate(String applicationApkFileLocation)
    {
        // The -r flag replaces the installed app and -d allows a downgrade; the path is appended
        // exactly as given.
        shellCommandController.addToQueue("pm install -r -d " + applicationApkFileLocation);
    }

    @Override
    public boolean ledControlPossible()
    {
        return true;
    }

    @Override
    public void ledControl(LedMode ledMode)
    {
        // Colour modes queue the turn-on command before the colour command, while Off queues only
        // the turn-off command.
        switch (ledMode) {
            case Off:
                shellCommandController.addToQueue(LED_TURN_OFF);
                break;
            case Green:
                shellCommandController.addToQueue(LED_TURN_ON);
                shellCommandController.addToQueue(LED_GREEN);
                break;
            case Red:
                shellCommandController.addToQueue(LED_TURN_ON);
                shellCommandController.addToQueue(LED_RED);
                break;
            case Orange:
                shellCommandController.addToQueue(LED_TURN_ON);
                shellCommandController.addToQueue(LED_ORANGE);
                break;
        }
    }

    @Override
    public ScreenControlMode screenControlPossible()
    {
        return ScreenControlMode.Supported;
    }

    @Override
    public void screenControl(ScreenMode state)
    {
        // Writes full or zero brightness through the backlight strings; any other mode queues
        // nothing.
        switch (state) {
            case On:
                shellCommandController.addToQueue(BACKLIGHT_TURN_ON);
                break;
            case Off:
                shellCommandController.addToQueue(BACKLIGHT_TURN_OFF);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean kioskControlPossible()
    {
        return false;
    }

    @Override
    public void kioskControl(KioskMode state)
    {
    }
}
