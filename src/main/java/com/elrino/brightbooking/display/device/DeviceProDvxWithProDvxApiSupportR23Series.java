package com.elrino.brightbooking.display.device;

import android.content.Context;

/**
 * ProDvx R23 series on the API-supported base class; only the display name differs from the
 * inherited behaviour.
 */
public class DeviceProDvxWithProDvxApiSupportR23Series extends DeviceProDvxWithProDvxApiSupport {

    public DeviceProDvxWithProDvxApiSupportR23Series(Context context) {
        super(context);
    }

    @Override
    public String getDisplayName() {
        return "ProDvx R23 Series (with api support)";
    }
}
