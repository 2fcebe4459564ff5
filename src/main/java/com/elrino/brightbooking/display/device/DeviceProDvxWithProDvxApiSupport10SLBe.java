/*
 * ProDvx SLBe model on the API-supported base class. It adds a minimum version check for support
 * and a window-level way to hide or show the system bars.
 */
package com.elrino.brightbooking.display.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.elrino.brightbooking.display.application.core.KioskMode;

public class DeviceProDvxWithProDvxApiSupport10SLBe extends DeviceProDvxWithProDvxApiSupport {
    public DeviceProDvxWithProDvxApiSupport10SLBe(Context context) {
        super(context);
    }

    @Override
    public String getDisplayName() {
        return "ProDvx SLBe (with api support)";
    }

    @Override
    public boolean isSupported() {
        PackageInfo pi = getPackageInfo();
        // Requires package info to be available with a versionCode of at least 24; a null result
        // makes the device unsupported.
        return pi != null && pi.versionCode >= 24;
    }

    /**
     * Works on the given window's inset controller. It is not an IDevice method, so a caller must
     * hold this concrete type and a Window to use it.
     */
    public void kioskControlUi(KioskMode mode, Window window) {
        WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(window, window.getDecorView());

        // Set in both modes, so hidden bars can still be revealed temporarily by a swipe.
        windowInsetsController.setSystemBarsBehavior(
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);

        if (mode == KioskMode.On) {
            windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
            windowInsetsController.hide(WindowInsetsCompat.Type.statusBars());
            windowInsetsController.hide(WindowInsetsCompat.Type.navigationBars());
        } else {
            windowInsetsController.show(WindowInsetsCompat.Type.systemBars());
            windowInsetsController.show(WindowInsetsCompat.Type.statusBars());
            windowInsetsController.show(WindowInsetsCompat.Type.navigationBars());
        }
    }
}
