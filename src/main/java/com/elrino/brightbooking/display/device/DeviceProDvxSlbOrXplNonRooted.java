/*
 * Every action sends a fixed `com.prodvx.elrino` broadcast with its parameters as extras. Every
 * Possible method returns true or Supported without any check.
 */
package com.elrino.brightbooking.display.device;

import android.content.Context;
import android.content.Intent;

import com.elrino.brightbooking.display.application.core.KioskMode;
import com.elrino.brightbooking.display.application.core.LedMode;
import com.elrino.brightbooking.display.application.core.ScreenControlMode;
import com.elrino.brightbooking.display.application.core.ScreenMode;
import com.elrino.brightbooking.display.device.helper.DeviceBase;

/**
 * For ProDvx boards without root. Every action is a com.prodvx.elrino broadcast that returns no
 * result, so success cannot be checked here.
 */
public class DeviceProDvxSlbOrXplNonRooted extends DeviceBase {
    public DeviceProDvxSlbOrXplNonRooted(Context context) {
        super(context);
    }

    @Override
    public String getDisplayName() {
        return "ProDvx SlbOrXplNonRooted";
    }

    @Override
    public boolean rebootPossible() {
        return true;
    }

    @Override
    public void reboot() {
        Intent broadcastIntent = new Intent("com.prodvx.elrino.action.reboot");
        context.sendBroadcast(broadcastIntent);
    }

    @Override
    public boolean applicationUpdatePossible() {
        return true;
    }

    @Override
    public void applicationUpdate(String path) {
        Intent broadcastIntent = new Intent("com.prodvx.elrino.action.updateapp");
        broadcastIntent.putExtra("apkpath", path);
        // The extras name this app's package and its StartActivity, and set keepapk and
        // allowdowngrade to true, alongside the APK path.
        broadcastIntent.putExtra("startpackage", "com.elrino.brightbooking.display");
        broadcastIntent.putExtra("startactivity", "com.elrino.brightbooking.display.activities.general.StartActivity");
        broadcastIntent.putExtra("keepapk", true);
        broadcastIntent.putExtra("allowdowngrade", true);
        context.sendBroadcast(broadcastIntent);
    }

    @Override
    public boolean ledControlPossible() {
        return true;
    }

    @Override
    public void ledControl(LedMode mode) {
        // Starts as "off", which is what Off and any mode not listed below send.
        String color = "off";
        switch (mode) {
            case Orange:
                color = "orange";
                break;
            case Green:
                color = "green";
                break;
            case Red:
                color = "red";
                break;
        }
        Intent broadcastIntent = new Intent("com.prodvx.elrino.action.ledcolorcontrol");
        broadcastIntent.putExtra("color", color);
        context.sendBroadcast(broadcastIntent);
    }

    @Override
    public ScreenControlMode screenControlPossible() {
        return ScreenControlMode.Supported;
    }

    @Override
    public void screenControl(ScreenMode mode) {
        // On sends 100; any other mode sends 0.
        int brightness = mode == ScreenMode.On ? 100 : 0;
        Intent broadcastIntent = new Intent("com.prodvx.elrino.action.backlightcontrol");
        broadcastIntent.putExtra("brightness", brightness);
        context.sendBroadcast(broadcastIntent);
    }

    @Override
    public boolean kioskControlPossible() {
        return true;
    }

    @Override
    public void kioskControl(KioskMode mode) {
        Intent broadcastIntent = new Intent("com.prodvx.elrino.action.kioskmode");
        // Sent as a boolean extra, true only for KioskMode.On.
        broadcastIntent.putExtra("enable", mode == KioskMode.On);
        context.sendBroadcast(broadcastIntent);
    }
}
