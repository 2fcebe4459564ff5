package com.elrino.brightbooking.display.device;

import android.content.Context;

/**
 * ProDvx Abpc model on the API-supported base class; only the display name differs from the
 * inherited behaviour.
 */
public class DeviceProDvxWithProDvxApiSupportAbpc extends DeviceProDvxWithProDvxApiSupport {

    public DeviceProDvxWithProDvxApiSupportAbpc(Context context) {
        super(context);
    }

    @Override
    public String getDisplayName() {
        return "ProDvx Abpc (with api support)";
    }
}
