package com.elrino.brightbooking.display.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Surface;

import com.elrino.brightbooking.display.BuildConfig;
import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.application.MainApplication;
import com.elrino.brightbooking.display.application.core.ScreenControlMode;
import com.elrino.brightbooking.display.application.core.ScreenMode;
import com.elrino.brightbooking.display.device.IDevice;

public class SettingsUtils {

    /**
     * Held while the screen is off on devices whose screen control needs a wake lock
     * (ScreenControlMode.SupportedButWakeLockNeeded), so the app keeps running with the screen off.
     * Released when the screen is turned on again.
     */
    public static PowerManager.WakeLock powerManagerWakeLockScreenOff = null;

    /**
     * Rotations offered by getScreenRotationOptions, in the order of its entries (Surface.ROTATION_*
     * equals the index).
     */
    private static final int[] SCREEN_ROTATION_DEGREES = {0, 90, 180, 270};

    /**
     * Turns the screen on or off through the device. Nothing happens when the device has no screen
     * control.
     */
    public static void screenMode(Activity activity, ScreenMode mode) {
        IDevice device = MainApplication.getDeviceWrapper();
        ScreenControlMode screenControlMode = device.screenControlPossible();

        Log.d("brightbooking-settings", "Screen mode " + mode + " (" + screenControlMode + ")");

        if (screenControlMode == ScreenControlMode.NotSupported) {
            return;
        }

        if (mode == ScreenMode.Off) {
            if (screenControlMode == ScreenControlMode.SupportedButWakeLockNeeded) {
                if (powerManagerWakeLockScreenOff == null) {
                    PowerManager powerManager = (PowerManager) activity.getApplicationContext().getSystemService(Context.POWER_SERVICE);
                    powerManagerWakeLockScreenOff = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "brightbooking:screen-off");
                }
                if (!powerManagerWakeLockScreenOff.isHeld()) {
                    powerManagerWakeLockScreenOff.acquire();
                }
            }
            device.screenControl(ScreenMode.Off);
        } else if (mode == ScreenMode.On) {
            device.screenControl(ScreenMode.On);
            if (powerManagerWakeLockScreenOff != null && powerManagerWakeLockScreenOff.isHeld()) {
                powerManagerWakeLockScreenOff.release();
            }
        }
    }

    /**
     * Labels for 0, 90, 180 and 270 degrees (number and unit, e.g. "90 Degrees"); the index of an
     * entry is the value getScreenRotation returns and setScreenRotation takes.
     */
    public static String[] getScreenRotationOptions(Context context) {
        String[] options = new String[SCREEN_ROTATION_DEGREES.length];
        for (int i = 0; i < SCREEN_ROTATION_DEGREES.length; i++) {
            options[i] = SCREEN_ROTATION_DEGREES[i] + " " + context.getString(R.string.settings_device_screen_rotation_degrees);
        }
        return options;
    }

    /**
     * The fixed user rotation of the system (0 when none is stored).
     */
    public static int getScreenRotation(Context context) {
        int rotation = Settings.System.getInt(context.getContentResolver(), Settings.System.USER_ROTATION, Surface.ROTATION_0);
        if (rotation < 0 || rotation >= SCREEN_ROTATION_DEGREES.length) {
            return Surface.ROTATION_0;
        }
        return rotation;
    }

    /**
     * Fixes the system rotation to the option at the given index (turning auto-rotation off).
     * Returns false when the app may not modify system settings or writing fails.
     */
    public static boolean setScreenRotation(Context context, int position) {
        if (!canModifySettings(context)) {
            Log.d("brightbooking-settings", "Screen rotation not set, no permission to modify settings");
            return false;
        }

        try {
            Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
            return Settings.System.putInt(context.getContentResolver(), Settings.System.USER_ROTATION, position);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Whether this app may write system settings (always before Android 6).
     */
    public static boolean canModifySettings(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.System.canWrite(context);
    }

    public static String versionInfo() {
        return BuildConfig.VERSION_NAME;
    }

    public static String flavorInfo() {
        return BuildConfig.FLAVOR;
    }
}
