/*
 * Supplies the shared watchdog utility base with the ProDVX SLBe service class, its name, and a
 * manufacturer-based enablement check, and marks it as a foreground service.
 */
package com.elrino.brightbooking.display.services.watchdog.prodvxslbe;

import android.content.Context;

import com.elrino.brightbooking.display.services.watchdog.BaseWatchdogUtil;
import com.elrino.brightbooking.display.utils.ManufacturerUtils;

public class ProDVXSLBeWatchdogUtil extends BaseWatchdogUtil {
    @Override
    protected Class<?> getServiceClass() {
        return ProDVXSLBeWatchdogService.class;
    }

    @Override
    protected boolean isServiceEnabled(Context context) {
        return ManufacturerUtils.isProDvxSLBeWatchdogServiceEnabled(context);
    }

    @Override
    protected String getServiceName() {
        return "ProDVXSLBeWatchdogService";
    }

    /**
     * True matches the service, which calls startForeground when it first initialises.
     */
    @Override
    protected boolean usesForegroundService() {
        return true;
    }
}
