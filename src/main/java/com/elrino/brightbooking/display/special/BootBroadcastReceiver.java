/*
 * On each broadcast it receives, this receiver relaunches StartActivity through
 * ContextUtils.redirect. It skips the relaunch on a listed set of manufacturers, and in debug
 * builds it first waits ten seconds.
 */
package com.elrino.brightbooking.display.special;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elrino.brightbooking.display.activities.general.StartActivity;
import com.elrino.brightbooking.display.utils.ContextUtils;
import com.elrino.brightbooking.display.utils.ManufacturerUtils;

import java.util.concurrent.TimeUnit;

public class BootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
	// On any of these manufacturers the receiver returns before relaunching anything.
	if(ManufacturerUtils.isPhilips() || ManufacturerUtils.isIAdea() || ManufacturerUtils.isLanvilio() || ManufacturerUtils.isSony() || ManufacturerUtils.isGardatix() || ManufacturerUtils.isNeat() || ManufacturerUtils.isQbic()) {
	    Log.d("brightbooking-context", "Ignoring boot broadcast receiver");
            return;
        }

        if (ContextUtils.inDebug(context)) {
            //Give debugger time
            try {
                // Blocks onReceive for ten seconds, and only when ContextUtils.inDebug reports a
                // debug context.
                TimeUnit.SECONDS.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        Log.d("brightbooking-context", "Starting StartActivity from BootBroadcastReceiver");
        ContextUtils.redirect(context, StartActivity.class);
    }
}
