/*
 * Maps four label constants to int ids 0 to 3 and back, and turns either an id or a constant into
 * a localized text read from the Context's string resources.
 */
package com.elrino.brightbooking.display.common;

import android.content.Context;

import com.elrino.brightbooking.display.R;

public enum  DevicePrinterBrotherQL820NWBLabel
{
    DK_N55224(0),
    DK_22251(1),
    DK_44205(2),
    DK_11234(3);

    /**
     * Stored id that getValue returns; fromInteger is its inverse for ids 0 to 3.
     */
    private final int id;
    private DevicePrinterBrotherQL820NWBLabel(int id) { this.id = id; }

    public int getValue() { return id; }

    /**
     * Any id outside 0 to 3, for example -1 or 4, falls back to DK_N55224 rather than returning
     * null.
     */
    public static DevicePrinterBrotherQL820NWBLabel fromInteger(int value)
    {
        switch (value) {
            case 0:
                return DevicePrinterBrotherQL820NWBLabel.DK_N55224;
            case 1:
                return DevicePrinterBrotherQL820NWBLabel.DK_22251;
            case 2:
                return DevicePrinterBrotherQL820NWBLabel.DK_44205;
            case 3:
                return DevicePrinterBrotherQL820NWBLabel.DK_11234;
        }
        return DevicePrinterBrotherQL820NWBLabel.DK_N55224;
    }

    public static String getText(Context context, int value)
    {
        // Because fromInteger never returns null, an unknown id such as 9 yields the DK_N55224
        // text, never the empty string.
        return getText(context, fromInteger(value));
    }

    public static String getText(Context context, DevicePrinterBrotherQL820NWBLabel value)
    {
        // A null constant throws a NullPointerException in this switch; the empty string below is
        // reached only by a constant that has no case.
        switch (value) {
            case DK_N55224:
                return context.getString(R.string.settings_printer_brother_ql820wnb_label_dk_n55224);
            case DK_22251:
                return context.getString(R.string.settings_printer_brother_ql820wnb_label_dk_22251);
            case DK_44205:
                return context.getString(R.string.settings_printer_brother_ql820wnb_label_dk_44205);
            case DK_11234:
                return context.getString(R.string.settings_printer_brother_ql820wnb_label_dk_11234);
        }
        return "";
    }
}
