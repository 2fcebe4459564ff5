/*
 * Switches the app's kiosk mode on or off, choosing one of three strategies by device. It
 * delegates to the device wrapper when that reports kiosk control, does nothing here for a fixed
 * set of manufacturers, or otherwise hides or shows the system bars itself. On that last path it
 * also runs a timer that returns to the start screen when another app takes the foreground, unless
 * one of two manufacturers is detected. The mode, the activity last passed through that path and
 * the timer are static state shared between setKioskMode on the caller's thread and
 * ForegroundChecker on the timer thread.
 */
package com.elrino.brightbooking.display.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elrino.brightbooking.display.activities.general.StartActivity;
import com.elrino.brightbooking.display.application.MainApplication;
import com.elrino.brightbooking.display.application.core.KioskMode;
import com.elrino.brightbooking.display.device.DeviceProDvxWithProDvxApiSupport10SLBe;
import com.elrino.brightbooking.display.device.helper.DeviceWrapper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class KioskUtils {
    /**
     * Read by ForegroundChecker on the timer thread. Starts as Unknown until setKioskMode is
     * called.
     */
    private static KioskMode kioskMode = KioskMode.Unknown;
    /**
     * Set only on the app-controlled path below, so ForegroundChecker checks and redirects from
     * whichever activity last took that path.
     */
    private static Activity kioskModeForegroundActivity = null;

    private static Timer onForegroundChecker = null;

    public static void setKioskMode(Activity activity, KioskMode mode) {
        kioskMode = mode;
        // Runs on every path before the kiosk strategy is chosen.
        allowKeyboard(activity);
        if (MainApplication.getDeviceWrapper().kioskControlPossible()) {
            MainApplication.getDeviceWrapper().kioskControl(kioskMode); //use the device specific way to control the kiosk mode
            // The cast relies on the model check just above, which selects the device class held
            // by DeviceWrapper.device.
            if(ManufacturerUtils.isProDvxWithProDvxApiSupport10SLBe()) //device specific UI control
                ((DeviceProDvxWithProDvxApiSupport10SLBe)DeviceWrapper.device).kioskControlUi(mode, activity.getWindow());
        }
        else if(ManufacturerUtils.isLanvilio() || ManufacturerUtils.isSony() || ManufacturerUtils.isGardatix() || ManufacturerUtils.isNeat()) {
            //kiosk mode controlled via the application
        }
        else {
            kioskModeForegroundActivity = activity;
            if (kioskMode == KioskMode.On) {
                systemUiHide(activity);
            }
            else
                systemUiShow(activity);

            // Any previous timer is cancelled before a new one is created, so at most one checker
            // runs from here. Switching to Off cancels the timer and starts none.
            if (!ManufacturerUtils.isPhilips() && !ManufacturerUtils.isIAdea()) {
                //periodically check whether this application is still in the foreground
                if(onForegroundChecker != null) onForegroundChecker.cancel();
                if (kioskMode == KioskMode.On) {
                    onForegroundChecker = new Timer();
                    // The first check runs immediately (delay 0), then every 15000 ms, which is 15
                    // seconds.
                    onForegroundChecker.schedule(new ForegroundChecker(), 0, 15000);
                }
            }
        }
    }

    /**
     * On one manufacturer only, adds flags that dismiss the keyguard and let the window show over
     * the lock screen. Elsewhere it changes nothing.
     */
    private static void allowKeyboard(Window window) {
        if (ManufacturerUtils.isIAdea()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    public static void allowKeyboard(Activity activity) {
        allowKeyboard(activity.getWindow());
    }

    public static void allowKeyboard(Dialog dialog) {
        allowKeyboard(dialog.getWindow());
    }

    private static void systemUiHide(Activity activity) {
        final View decorView = activity.getWindow().getDecorView();
        int newUiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        // The comparison keeps the listener below from looping. Once the flags match, a visibility
        // change calls this method again, which then does nothing.
        if (decorView.getSystemUiVisibility() != newUiOptions) {
            decorView.setSystemUiVisibility(newUiOptions);

            //hide the system UI again whenever its visibility changes
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    systemUiHide(activity);
                }
            });
        }
    }

    private static void systemUiShow(Activity activity) {
        final View decorView = activity.getWindow().getDecorView();
        int newUiOptions = View.SYSTEM_UI_FLAG_VISIBLE;

        // Unlike systemUiHide there is no comparison, so every call sets the flags and replaces
        // the listener.
        decorView.setSystemUiVisibility(newUiOptions);

        //show the system UI again whenever its visibility changes
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                systemUiShow(activity);
            }
        });
    }

    /**
     * Reports whether this app, or an accepted helper process, is in a foreground or top-sleeping
     * process. Any other foreground package makes it return false.
     */
    private static boolean inForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing service counts as foreground, so the checker never redirects when it cannot
        // inspect processes.
        if(activityManager == null) //no access
            return true;//we say that is the foreground
        List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = activityManager.getRunningAppProcesses();
        if(appProcessInfoList == null) //no access
            return true;//we say that is the foreground
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfoList) {
            boolean bInForeground = appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            if (!bInForeground) {
                bInForeground = appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_TOP_SLEEPING;
            }
            // From API 28 the pre-28 top-sleeping importance value is also accepted.
            if (!bInForeground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                bInForeground = appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_TOP_SLEEPING_PRE_28;
            }
            if (bInForeground) {
                // The own package, a USB permission activity or a package installer counts as
                // foreground. Any other package is only logged, in debuggable builds, and the
                // search continues.
                for (String processName : appProcessInfo.pkgList) {
                    if (processName.equals(context.getPackageName()))
                        return true;
                    if (processName.toLowerCase().contains("usbpermissionactivity"))
                        return true;
                    if (processName.toLowerCase().contains("packageinstaller"))//when installing a new application
                        return true;
                    if (ContextUtils.inDebug(context))
                        Log.e("brightbooking-settings", "Process " + processName + " is running in foreground, which is not expected");
                }
            }
        }
        return false;
    }

    /**
     * Runs on the Timer thread. Foreground is tested before the mode, and the redirect to
     * StartActivity happens only when the app is not in front and the mode is On.
     */
    public static class ForegroundChecker extends TimerTask{
        @Override
        public void run() {
            if(inForeground(kioskModeForegroundActivity)) {
                return;
            }

            if(kioskMode != KioskMode.On)
                return;
            ContextUtils.redirect(kioskModeForegroundActivity, StartActivity.class);
        }
    }
}
