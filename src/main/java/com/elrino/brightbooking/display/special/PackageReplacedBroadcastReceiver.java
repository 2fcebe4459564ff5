/*
 * Logs every broadcast it receives. When the action is the custom package-installed action and
 * extras are present, it also logs the installer status and message. It then relaunches
 * StartActivity, after a ten-second wait in debug builds. Any other action or a null action skips
 * the install logging but still relaunches.
 */
package com.elrino.brightbooking.display.special;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.util.Log;

import com.elrino.brightbooking.display.activities.general.StartActivity;
import com.elrino.brightbooking.display.utils.ContextUtils;

import java.util.concurrent.TimeUnit;

public class PackageReplacedBroadcastReceiver extends BroadcastReceiver {

    /**
     * Custom action string; a matching intent has its extras read with the PackageInstaller status
     * keys.
     */
    public static final String ACTION_IADEA_PACKAGE_INSTALLED = "com.elrino.brightbooking.display.packageInstalled";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("brightbooking-context", "Received PackageReplacedIntent");

            if (intent.getAction() != null) {
                if (intent.getAction().equals(PackageReplacedBroadcastReceiver.ACTION_IADEA_PACKAGE_INSTALLED)) {

                    if (intent.getExtras() != null) {
                        Log.d("brightbooking-context", "PackageInstaller: IAdea package installation result received");
                        // A missing EXTRA_STATUS reads as 0, and a missing message reads as null.
                        Log.d("brightbooking-context", "PackageInstaller: status " + intent.getExtras().getInt(PackageInstaller.EXTRA_STATUS) + ", message " + intent.getExtras().getString(PackageInstaller.EXTRA_STATUS_MESSAGE));
                    }
                }
            }

        if (ContextUtils.inDebug(context)) {
            //Give debugger time
            try {
                TimeUnit.SECONDS.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The relaunch happens for every received intent, whatever its action.
        ContextUtils.redirect(context, StartActivity.class);
    }
}
