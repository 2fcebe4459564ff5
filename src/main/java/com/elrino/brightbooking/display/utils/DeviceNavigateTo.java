/*
 * Targets the device can be sent to: exit, or a settings screen.
 */
package com.elrino.brightbooking.display.utils;

public enum DeviceNavigateTo {
    Exit,
    Settings,
    SettingsDateTime,
    SettingsBluetooth
}
