/*
 * Device profile for the R26 series that extends the ProDvx API-supported device, reports a fixed
 * display name, turns LED control off and decides support from the package info that the inherited
 * getPackageInfo returns.
 */
package com.elrino.brightbooking.display.device;

import android.content.Context;
import android.content.pm.PackageInfo;

public class DeviceProDvxWithProDvxApiSupportR26Series extends DeviceProDvxWithProDvxApiSupport {

    public DeviceProDvxWithProDvxApiSupportR26Series(Context context){
        super(context);
    }

    @Override
    public String getDisplayName() {
        return "ProDvx R26 Series (with api support)";
    }

    @Override
    public boolean ledControlPossible() {
        return false;
    }

    @Override
    public boolean isSupported() {
        PackageInfo packageInfo = getPackageInfo();
        // Missing package info counts as unsupported.
        if (packageInfo != null)
        {
            if (packageInfo.versionCode == 32) {// version code 32 is only supported as version name 1.4c
                return packageInfo.versionName.equalsIgnoreCase("1.4c");
            }
            // Codes above 32 pass whatever their name, so 33 passes and 31 fails.
            return packageInfo.versionCode > 32;
        }
        return false;
    }
}
