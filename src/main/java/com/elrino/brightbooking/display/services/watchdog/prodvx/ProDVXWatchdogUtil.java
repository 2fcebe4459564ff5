/*
 * Supplies the base watchdog utility with the ProDVX service class, its name and an enabled check
 * delegated to ManufacturerUtils, and reports no foreground service use, although the service
 * itself calls startForeground.
 */
package com.elrino.brightbooking.display.services.watchdog.prodvx;

import android.content.Context;

import com.elrino.brightbooking.display.services.watchdog.BaseWatchdogUtil;
import com.elrino.brightbooking.display.utils.ManufacturerUtils;

public class ProDVXWatchdogUtil extends BaseWatchdogUtil {

    protected Class<?> getServiceClass() {
        return ProDVXWatchdogService.class;
    }

    protected boolean isServiceEnabled(Context context) {
        return ManufacturerUtils.isProDvxWatchdogServiceEnabled(context);
    }

    @Override
    protected String getServiceName() {
        return "ProDVXWatchdogService";
    }

    protected boolean usesForegroundService() {
        return false;
    }

}
