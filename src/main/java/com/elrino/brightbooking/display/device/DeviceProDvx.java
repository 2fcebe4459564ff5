/*
 * Controls rooted ProDvx boards by queuing shell commands on a shared `ShellCommandController`.
 * Each action builds one list of commands and queues it as a single batch. LEDs and the backlight
 * are driven by writing brightness values to several candidate sysfs paths. Kiosk mode flips a set
 * of system properties and then broadcasts a status bar refresh. Reboot and app updates are
 * offered only when root access is detected. Subclasses reuse the field arrays and the controller.
 */
package com.elrino.brightbooking.display.device;

import android.content.Context;
import android.os.Build;

import com.elrino.brightbooking.display.application.core.KioskMode;
import com.elrino.brightbooking.display.application.core.LedMode;
import com.elrino.brightbooking.display.application.core.ScreenControlMode;
import com.elrino.brightbooking.display.application.core.ScreenMode;
import com.elrino.brightbooking.display.device.helper.DeviceBase;
import com.elrino.brightbooking.display.device.helper.certificates.CertificateInstallationResult;
import com.elrino.brightbooking.display.device.helper.certificates.CertificateInstaller;
import com.elrino.brightbooking.display.special.ShellCommandController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceProDvx extends DeviceBase {
    /**
     * Each colour lists two sysfs brightness paths, and a command is queued for every entry, so
     * boards exposing either path receive the write.
     */
    protected String[] LED_RED = { "/sys/class/leds/led-front-red/brightness", "/sys/class/leds/egpio_o1/brightness" };
    protected String[] LED_GREEN = { "/sys/class/leds/led-front-green/brightness", "/sys/class/leds/egpio_o2/brightness" };
    protected String LED_TURN_ON = "echo 255 > ";
    protected String LED_TURN_OFF = "echo 0 > ";
    /**
     * System property names that every kiosk command sets to true or false together.
     */
    protected String[] STATUS_BAR_STRINGS = {
            "persist.sys.hideStatusBar",
            "sys.status.hidebar_enable",
            "mbx.hideStatusBar.enable",
            "vplayer.hideStatusBar.enable" };
    /**
     * Every backlight command writes the same value to all four paths.
     */
    protected String[] BACKLIGHT_STRINGS = {
            "/sys/devices/platform/rk29_backlight/backlight/rk28_bl/brightness",
            "/sys/devices/backlight.25/backlight/rk28_bl/brightness",
            "/sys/devices/platform/backlight/backlight/backlight/brightness",
            "/sys/class/backlight/rk28_bl/brightness" };
    protected String BACKLIGHT_TURN_ON = "echo 255 > ";
    protected String BACKLIGHT_TURN_OFF = "echo 0 > ";

    /**
     * Injected rather than created here, so commands from this device share the caller's queue and
     * its ordering.
     */
    ShellCommandController shellCommandController;

    public DeviceProDvx(Context context, ShellCommandController shellCommandController) {
        super(context);
        this.shellCommandController = shellCommandController;
    }

    @Override
    public String getDisplayName() {
        return "ProDvx";
    }

    @Override
    public CertificateInstallationResult installCertificates() {
        // The bundled CA certificate (raw cert01_c90bc37d), under its subject hash as the system store names it.
        return new CertificateInstaller().installMissingCertificates(context, Arrays.asList("c90bc37d"));
    }

    @Override
    public boolean rebootPossible() {
        // Reboot and update both run privileged shell commands, so they are offered only with
        // root.
        return ShellCommandController.hasRootAccess();
    }

    @Override
    public void reboot() {
        shellCommandController.addToQueue("reboot");
    }

    @Override
    public boolean applicationUpdatePossible() {
        return ShellCommandController.hasRootAccess();
    }

    @Override
    public void applicationUpdate(String path) {
        // `pm install` with `-r` replaces the installed app and `-d` permits a lower version code.
        shellCommandController.addToQueue("pm install -r -d " + path);
    }

    @Override
    public boolean ledControlPossible() {
        return true;
    }

    @Override
    public void ledControl(LedMode mode) {
        Boolean turnRedOn = false;
        Boolean turnGreenOn = false;
        switch (mode) {
            // Orange falls through into Red, so both LEDs end up on: Orange gives green true and
            // red true. Off, or any unlisted mode, leaves both false and both are switched off.
            case Orange:
                turnGreenOn = true;
            case Red:
                turnRedOn = true;
                break;
            case Green:
                turnGreenOn = true;
                break;
        }

        // Green writes are queued before red ones, and both colours are always written, so an LED
        // left on by the previous mode is cleared.
        List<String> commands = new ArrayList<>();
        for (String ledGreen: LED_GREEN) {
            commands.add((turnGreenOn ? LED_TURN_ON : LED_TURN_OFF) + ledGreen);
        }
        for (String ledRed: LED_RED) {
            commands.add((turnRedOn ? LED_TURN_ON : LED_TURN_OFF) + ledRed);
        }

        shellCommandController.addToQueue(commands);
    }

    @Override
    public ScreenControlMode screenControlPossible() {
        return ScreenControlMode.Supported;
    }

    @Override
    public void screenControl(ScreenMode mode) {
        List<String> commands = new ArrayList<>();
        for (String backlight: BACKLIGHT_STRINGS) {
            // On writes 255 to every path; any other mode writes 0.
            commands.add((mode == ScreenMode.On ? BACKLIGHT_TURN_ON : BACKLIGHT_TURN_OFF) + backlight);
        }
        shellCommandController.addToQueue(commands);
    }

    @Override
    public boolean kioskControlPossible() {
        return true;
    }

    @Override
    public void kioskControl(KioskMode mode) {
        List<String> commands = new ArrayList<>();
        if (mode == KioskMode.On) {
            for (String statusBar: STATUS_BAR_STRINGS) {
                commands.add("setprop " + statusBar + " true");
            }
            // From API level 28 the properties are joined by a system setting with the matching 1
            // or 0 value.
            if(Build.VERSION.SDK_INT >= 28) {
                commands.add("settings put system systembar_hide 1");
            }
        } else {
            for (String statusBar: STATUS_BAR_STRINGS) {
                commands.add("setprop " + statusBar + " false");
            }
            if(Build.VERSION.SDK_INT >= 28) {
                commands.add("settings put system systembar_hide 0");
            }
        }
        // The broadcast is added last in both branches, so it runs after the property changes in
        // the same batch.
        commands.add("am broadcast -a action.HIDE_SHOW_STATUSBAR");

        shellCommandController.addToQueue(commands);
    }
}
