/*
 * Pairs the two print orientations with int ids 0 and 1 and resolves either an id or a constant to
 * a localized string resource.
 */
package com.elrino.brightbooking.display.common;

import android.content.Context;

import com.elrino.brightbooking.display.R;

public enum DevicePrinterBrotherQL820NWBOrientation
{
    Landscape(0),
    Portrait(1);

    private final int id;
    private DevicePrinterBrotherQL820NWBOrientation(int id) { this.id = id; }

    public int getValue() { return id; }

    /**
     * Ids other than 0 and 1 fall back to Landscape, so fromInteger never returns null.
     */
    public static DevicePrinterBrotherQL820NWBOrientation fromInteger(int value)
    {
        switch (value) {
            case 0:
                return DevicePrinterBrotherQL820NWBOrientation.Landscape;
            case 1:
                return DevicePrinterBrotherQL820NWBOrientation.Portrait;
        }
        return DevicePrinterBrotherQL820NWBOrientation.Landscape;
    }

    public static String getText(Context context, int value)
    {
        return getText(context, fromInteger(value));
    }

    public static String getText(Context context, DevicePrinterBrotherQL820NWBOrientation value)
    {
        // Switching on a null constant throws a NullPointerException; the empty string is returned
        // only for a constant without a case.
        switch (value) {
            case Landscape:
                return context.getString(R.string.settings_printer_brother_ql820wnb_orientation_landscape);
            case Portrait:
                return context.getString(R.string.settings_printer_brother_ql820wnb_orientation_portrait);
        }
        return "";
    }
}
