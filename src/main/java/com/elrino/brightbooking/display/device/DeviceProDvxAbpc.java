/*
 * ProDvx Abpc boards, which keep the rooted ProDvx shell behaviour but report the screen backlight
 * as not controllable.
 */
package com.elrino.brightbooking.display.device;

import android.content.Context;

import com.elrino.brightbooking.display.application.core.ScreenControlMode;
import com.elrino.brightbooking.display.special.ShellCommandController;

public class DeviceProDvxAbpc extends DeviceProDvx {

    public DeviceProDvxAbpc(Context context, ShellCommandController shellCommandController) {
        super(context, shellCommandController);
    }

    @Override
    public String getDisplayName() {
        return "ProDvx Abpc";
    }

    @Override
    public ScreenControlMode screenControlPossible() {
        return ScreenControlMode.NotSupported;
    }
}
