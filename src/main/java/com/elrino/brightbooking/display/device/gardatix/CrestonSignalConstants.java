/*
 * Collects the signal keys exchanged with the Gardatix signal transport, grouped by area: system
 * versions, the virtual button toolbar, display backlight and auto brightness, media and panel
 * audio, device info and panel reboot. Each of three USB LED colours also has a control key and a
 * brightness key. These are compile-time String constants, so Java copies their values into the
 * code that uses them. A changed value therefore reaches callers only after those callers are
 * recompiled.
 */
package com.elrino.brightbooking.display.device.gardatix;

/**
 * Signal names used as keys for the Gardatix signal transport. Each constant's value is exactly
 * its own name, so changing one breaks matching with the remote side.
 */
public class CrestonSignalConstants {
    public static final String SYSTEM_VERSIONS  = "SYSTEM_VERSIONS";

    public static final String VIRTUAL_BUTTON_TOOLBAR_ENABLE    = "VIRTUAL_BUTTON_TOOLBAR_ENABLE";
    public static final String VIRTUAL_BUTTON_TOOLBAR_DISABLE    = "VIRTUAL_BUTTON_TOOLBAR_DISABLE";

    public static final String DISPLAY_BACKLIGHT_ON_OFF    = "DISPLAY_BACKLIGHT_ON_OFF";
    public static final String DISPLAY_IS_AUTO_BRIGHTNESS_ENABLED    = "DISPLAY_IS_AUTO_BRIGHTNESS_ENABLED";

    public static final String DISPLAY_AUDIO_MEDIA_MUTED = "DISPLAY_AUDIO_MEDIA_MUTED";
    public static final String DISPLAY_AUDIO_MEDIA_VOLUME = "DISPLAY_AUDIO_MEDIA_VOLUME";
    public static final String DISPLAY_AUDIO_PANEL_MUTED = "DISPLAY_AUDIO_PANEL_MUTED";
    public static final String DISPLAY_AUDIO_PANEL_VOLUME = "DISPLAY_AUDIO_PANEL_VOLUME";

    /**
     * Red, green and blue each follow the same pattern of one CONTROL key and one BRIGHTNESS key.
     */
    public static final String USB_RED_LED_CONTROL    = "USB_RED_LED_CONTROL";
    public static final String USB_RED_LED_BRIGHTNESS    = "USB_RED_LED_BRIGHTNESS";

    public static final String USB_GREEN_LED_CONTROL    = "USB_GREEN_LED_CONTROL";
    public static final String USB_GREEN_LED_BRIGHTNESS    = "USB_GREEN_LED_BRIGHTNESS";

    public static final String USB_BLUE_LED_CONTROL    = "USB_BLUE_LED_CONTROL";
    public static final String USB_BLUE_LED_BRIGHTNESS    = "USB_BLUE_LED_BRIGHTNESS";

    public static final String DEVICE_INFO = "DEVICE_INFO";


    public static final String REBOOT_PANEL = "REBOOT_PANEL";

}
