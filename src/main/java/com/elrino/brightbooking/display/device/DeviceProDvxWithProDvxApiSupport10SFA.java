/*
 * ProDvx 10SFA model on the API-supported base class; only the display name differs from the
 * inherited behaviour.
 */
package com.elrino.brightbooking.display.device;

import android.content.Context;

public class DeviceProDvxWithProDvxApiSupport10SFA extends DeviceProDvxWithProDvxApiSupport {

    public DeviceProDvxWithProDvxApiSupport10SFA(Context context) {
        super(context);
    }

    @Override
    public String getDisplayName() {
        return "ProDvx 10SFA (with api support)";
    }
}
