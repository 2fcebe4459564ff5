/*
 * Gson model of the GetDeviceInfo reply. Each field is filled from the JSON key in its
 * SerializedName and stays null when the reply leaves that key out.
 */
package com.elrino.brightbooking.display.device.prodvx;

import com.google.gson.annotations.SerializedName;

public class ProDvxNonRootedDeviceInfo {
    @SerializedName("deviceKey") public String DeviceKey;
    @SerializedName("serialNumber") public String SerialNumber;
    @SerializedName("ip4Address") public String Ip4Address;

    @SerializedName("devicePlatform") public String DevicePlatform;
    @SerializedName("deviceManufacturer") public String DeviceManufacturer;
    @SerializedName("deviceModel") public String DeviceModel;
    @SerializedName("deviceProduct") public String DeviceProduct;
    @SerializedName("deviceDisplay") public String DeviceDisplay;

    @SerializedName("androidVersion") public String AndroidVersion;
    /**
     * Integer rather than int, so a missing androidSdk gives null, and auto-unboxing it throws
     * NullPointerException. The same holds for the other Integer fields.
     */
    @SerializedName("androidSdk") public Integer AndroidSdk;

    @SerializedName("screenBrightness") public Integer ScreenBrightness;
    @SerializedName("screenBrightnessInternal") public Integer ScreenBrightnessInternal;
    /**
     * These flags are Boolean objects, so they can be null as well as true or false, and callers
     * must check before using them in a condition.
     */
    @SerializedName("touchScreenEnabled") public Boolean TouchScreenEnabled;
    @SerializedName("showSystemBars") public Boolean ShowSystemBars;
    @SerializedName("deviceInteractive") public Boolean DeviceInteractive;

    @SerializedName("apiAppPackageName") public String ApiAppPackageName;
    @SerializedName("apiAppVersion") public String ApiAppVersion;
    @SerializedName("apiAppVersionCode") public Integer ApiAppVersionCode;
    @SerializedName("apiAppSystemFlagged") public Boolean ApiAppSystemFlagged;
    @SerializedName("apiAppSystemSigned") public Boolean ApiAppSystemSigned;
    @SerializedName("apiAppSystemUser") public Boolean ApiAppSystemUser;
}
