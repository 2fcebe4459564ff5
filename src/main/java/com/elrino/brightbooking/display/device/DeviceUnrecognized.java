/*
 * Device used when the hardware is not recognised. It reports itself and its firmware as
 * unsupported. Every capability check returns false or NotSupported, and every matching action is
 * an empty method. A caller that checks the Possible methods before acting therefore never
 * triggers anything. Calling an action directly is still harmless, because each action does
 * nothing.
 */
package com.elrino.brightbooking.display.device;

import android.content.Context;

import com.elrino.brightbooking.display.application.core.KioskMode;
import com.elrino.brightbooking.display.application.core.LedMode;
import com.elrino.brightbooking.display.application.core.ScreenControlMode;
import com.elrino.brightbooking.display.application.core.ScreenMode;
import com.elrino.brightbooking.display.device.helper.DeviceBase;

public class DeviceUnrecognized extends DeviceBase {
    public DeviceUnrecognized(Context context) {
        super(context);
    }

    @Override
    public String getDisplayName() {
        return "Not recognized";
    }

    @Override
    public boolean hasSupportedFirmware() {
        // Both support checks return false, unlike the DeviceBase defaults this class would
        // otherwise inherit.
        return false;
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    //-------------------------------------------------- Reboot ---------------------------------------------
    @Override
    public boolean rebootPossible() {
        return false;
    }

    @Override
    public void reboot() { }

    //-------------------------------------------------- Apps update  ---------------------------------------
    @Override
    public boolean applicationUpdatePossible() {
        return false;
    }

    @Override
    public void applicationUpdate(String path) { }

    //-------------------------------------------------- Led ------------------------------------------------
    @Override
    public boolean ledControlPossible() {
        return false;
    }

    @Override
    public void ledControl(LedMode mode) { }

    //-------------------------------------------------- Screen ---------------------------------------------
    @Override
    public ScreenControlMode screenControlPossible() {
        return ScreenControlMode.NotSupported;
    }

    @Override
    public void screenControl(ScreenMode mode) { }

    //-------------------------------------------------- Status bar Visibility ---------------------------------
    @Override
    public boolean kioskControlPossible() {
        return false;
    }

    @Override
    public void kioskControl(KioskMode mode) { }
}
