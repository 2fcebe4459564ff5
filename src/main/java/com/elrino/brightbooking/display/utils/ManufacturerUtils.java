/*
 * Identifies the device family and model from Build.MANUFACTURER, Build.MODEL, the SDK level and,
 * in one case, the serial number system property, so callers can choose device-specific behaviour.
 * Every direct manufacturer test lowercases the string first. Some tests match substrings, so
 * related manufacturer strings also match, while others require the exact string. The watchdog
 * checks build on the model checks and add root access and an SDK range. Their Enabled variants
 * then read a boolean preference that defaults to true.
 */
package com.elrino.brightbooking.display.utils;

import android.content.Context;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.preference.PreferenceManager;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.special.ShellCommandController;

import java.lang.reflect.Method;

public class ManufacturerUtils {
    public static boolean isProDvxWithProDvxApiSupportR23Series() {
        if (!Build.MANUFACTURER.toLowerCase().contains("prodvx")) return false;
        // Matches when the model contains either "r23-series" or "_r23", after the vendor
        // substring test passes.
        return (Build.MODEL.toLowerCase().contains("r23-series") || Build.MODEL.toLowerCase().contains("_r23"));
    }

    public static boolean isProDvxWithProDvxApiSupport10SFA() {
        if (!Build.MANUFACTURER.toLowerCase().contains("prodvx")) return false;
        return (Build.MODEL.toLowerCase().contains("r25"));
    }

    public static boolean isProDvxWithProDvxApiSupport10SLBe() {
        if (!Build.MANUFACTURER.toLowerCase().contains("prodvx")) return false;
        // The model is compared exactly and case-sensitively, and the SDK must be at least R (API
        // 30).
        return (Build.MODEL.equals("APPC-10SLBe") && Build.VERSION.SDK_INT >= VERSION_CODES.R);
    }

    public static boolean isProDvxWithProDvxApiSupportAbpc() {
        if (!Build.MANUFACTURER.toLowerCase().contains("prodvx")) return false;
        // Requires the SDK to be exactly R, so the same model on a later Android version does not
        // match.
        return Build.MODEL.toLowerCase().contains("abpc") && Build.VERSION.SDK_INT == VERSION_CODES.R;
    }

    public static boolean isProDvxWithProDvxApiSupport() {
        // True when any of the four API-supported model checks matches.
        return isProDvxWithProDvxApiSupportR23Series() || isProDvxWithProDvxApiSupport10SLBe() || isProDvxWithProDvxApiSupportAbpc() || isProDvxWithProDvxApiSupport10SFA();
    }

    public static boolean isProDvxAbpc() {
        // Two manufacturer strings need an "abpc" model, and a third manufacturer string needs an
        // "rk30sdk" model. Anything else is false.
        if(Build.MANUFACTURER.toLowerCase().contains("zdmbx") ||
                Build.MANUFACTURER.toLowerCase().contains("zdmid")) {
            if(Build.MODEL.toLowerCase().contains("abpc"))
                return true;
        }
        if(Build.MANUFACTURER.toLowerCase().contains("rockchip")) {
            if(Build.MODEL.toLowerCase().contains("rk30sdk"))
                return true;
        }
        return false;
    }

    public static boolean isProDvx7XPL() {
        return Build.MANUFACTURER.toLowerCase().contains("zdmid") && Build.MODEL.toLowerCase().contains("7xpl");
    }

    public static boolean isProDvxSlbOrXPL() {
        // Accepts three manufacturer substrings. Any model containing "slb" matches at once.
        boolean isProDvx = Build.MANUFACTURER.toLowerCase().contains("zdmid") || Build.MANUFACTURER.toLowerCase().contains("prodvx") || Build.MANUFACTURER.toLowerCase().contains("dsv");
        if (!isProDvx) return false;
        if(Build.MODEL.toLowerCase().contains("slb"))
            return true;
        //model part after "appc" and before "-serie" containing an "x"
        int serieIndexStart = Build.MODEL.toLowerCase().indexOf("appc");
        if(serieIndexStart >= 0) {
            // For example, the lowercased model "appc-10x-serie" leaves "-10x-serie" after "appc".
            // Cutting at "-serie" gives "-10x", which contains "x", so the result is true. A model
            // without "-serie" after "appc" is false.
            String appc = Build.MODEL.toLowerCase().substring(serieIndexStart + 4);
            int serieIndex = appc.indexOf("-serie");
            if (serieIndex >= 0) {
                appc = appc.substring(0, serieIndex);
                return appc.contains("x");
            }
        }
        return false;
    }

    public static boolean isProDvxAnyOther() {
        // Any model from two manufacturer strings matches. The third manufacturer string matches
        // only with a "17el", "22el" or "32el" model.
        boolean isProDvx = Build.MANUFACTURER.toLowerCase().contains("zdmid") || Build.MANUFACTURER.toLowerCase().contains("prodvx");
        if(isProDvx)
            return true;
        if(Build.MANUFACTURER.toLowerCase().contains("rockchip")) {
            if (Build.MODEL.toLowerCase().contains("17el"))
                return true;
            if (Build.MODEL.toLowerCase().contains("22el"))
                return true;
            if (Build.MODEL.toLowerCase().contains("32el"))
                return true;
        }
        return false;
    }

    public static boolean isProDvx() {
        boolean brandProDvx1 = Build.MANUFACTURER.toLowerCase().contains("zdmbx");
        boolean brandProDvx2 = Build.MANUFACTURER.toLowerCase().contains("zdmid");
        boolean brandProDvx3 = Build.MANUFACTURER.toLowerCase().contains("prodvx");
        boolean brandProDvx4 = Build.MANUFACTURER.toLowerCase().contains("dsv");
        boolean brandROCKCHIP = Build.MANUFACTURER.toLowerCase().contains("rockchip");
        // Any of five manufacturer substrings matches, with no model check.
        return brandProDvx1 || brandProDvx2 || brandProDvx3 || brandProDvx4 || brandROCKCHIP;
    }

    public static boolean isProDvxWithAndroid8OrHigher() {
        // Returns exactly the broad brand check. No SDK level is checked here.
        return isProDvx();
    }

    public static boolean isPhilips() {
        // This and the checks below compare with equals, so a manufacturer string with extra text
        // does not match, unlike the contains-based checks above.
        return Build.MANUFACTURER.toLowerCase().equals("tpv") ||
                Build.MANUFACTURER.toLowerCase().equals("philips");
    }

    public static boolean isLanvilio() {
        return Build.MANUFACTURER.toLowerCase().equals("lanvilio");
    }

    public static boolean isIAdea() {
        return Build.MANUFACTURER.toLowerCase().equals("iadea");
    }

    public static boolean isSony() {
        return Build.MANUFACTURER.toLowerCase().equals("sony");
    }

    public static boolean isGardatix() {
        return Build.MANUFACTURER.toLowerCase().equals("gardatix");
    }

    public static boolean isNeat() {
        return Build.MANUFACTURER.toLowerCase().equals("neatframe");
    }

    public static boolean isMaxHub() {
        return Build.MANUFACTURER.toLowerCase().equals("droidlogic");
    }

    public static boolean isMioLcd() {
        try {
            // Reads the serial number through reflection on the hidden SystemProperties.get. Any
            // failure, such as a missing class or a null serial, is swallowed and gives false. The
            // prefix comparison is case-sensitive.
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            String serialNumber = (String) get.invoke(systemProperties, "ro.serialno");
            if (serialNumber.startsWith("MIOLCD"))
                return true;
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isQbic() {
        return Build.MANUFACTURER.toLowerCase().equals("qbic");
    }

    public static boolean viewWebAppForceGfxSoftwareRenderer() {
        // True for only one model group. Every other device uses the default renderer.
        if (ManufacturerUtils.isProDvx7XPL())
            return true;

        return false;
    }

    /**
     * True for two API-supported model groups. Otherwise it needs the broad brand check, root
     * access and an SDK of 26, 27 or 28. Because of short-circuiting, root access is queried only
     * after the brand check passes.
     */
    public static boolean isProDvxWatchdogServiceSupported() {
        if(isProDvxWithProDvxApiSupportR23Series())
            return true;
        if(isProDvxWithProDvxApiSupport10SFA())
            return true;
        if(ManufacturerUtils.isProDvx() &&
                ShellCommandController.hasRootAccess() &&
                (Build.VERSION.SDK_INT == VERSION_CODES.O ||
                Build.VERSION.SDK_INT == VERSION_CODES.O_MR1 ||
                Build.VERSION.SDK_INT == VERSION_CODES.P)) {
            return true;
        }
        return false;
    }
    public static boolean isProDvxWatchdogServiceEnabled(Context context) {
        if(!isProDvxWatchdogServiceSupported())
            return false;
        // An unset preference counts as enabled.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.settings_device_watchdog_service), true);
    }
    public static boolean isProDvxSLBeWatchdogServiceSupported() {
        if(isProDvxWithProDvxApiSupport10SLBe())
            return true;
        return false;
    }
    /**
     * Reads the same preference key as isProDvxWatchdogServiceEnabled, so one setting controls
     * both watchdog variants.
     */
    public static boolean isProDvxSLBeWatchdogServiceEnabled(Context context) {
        if(!isProDvxSLBeWatchdogServiceSupported())
            return false;
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.settings_device_watchdog_service), true);
    }

    /**
     * Returns true for every context, and the argument is not read.
     */
    public static boolean isBrotherPrintLibrarySupported(Context context) {
        return true;
    }
}
