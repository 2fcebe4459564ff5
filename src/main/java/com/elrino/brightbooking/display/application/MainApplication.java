/*
 * Sets up process-wide state when Android creates the application object. It stores the instance
 * in a static field, resets the device-admin setting and installs a handler for uncaught
 * exceptions. It then puts Conscrypt first among security providers, sets the default HTTPS socket
 * factory and builds the device wrapper. Other code reaches the context and the device through the
 * static getters, which return null until onCreate has run.
 */
package com.elrino.brightbooking.display.application;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.activities.general.StartActivity;
import com.elrino.brightbooking.display.device.IDevice;
import com.elrino.brightbooking.display.device.helper.DeviceFactory;
import com.elrino.brightbooking.display.device.helper.DeviceWrapper;
import com.elrino.brightbooking.display.special.EnhancedTLSSocketFactory;
import com.elrino.brightbooking.display.special.ShellCommandController;
import com.elrino.brightbooking.display.utils.ContextUtils;

import java.security.Security;

import javax.net.ssl.HttpsURLConnection;

import org.conscrypt.Conscrypt;

public class MainApplication extends MultiDexApplication {

    private static MainApplication instance;
    private static DeviceWrapper deviceWrapper;

    public static boolean UNCAUGHT_EXCEPTION_PENDING = false;
    public static Integer RefreshTokenSubject = 0;

    public static MainApplication getInstance() {
        return instance;
    }

    public static Context getInstanceContext() {
        return instance;
    }

    public static IDevice getDeviceWrapper() {
        return deviceWrapper;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Disable device admin mode
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(getString(R.string.settings_device_admin_mode), false).apply();

        // Log uncaught exceptions
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Log.e("brightbooking-context", "--- START --- Uncaught exception ---");
                e.printStackTrace();
                Log.e("brightbooking-context", "--- END --- Uncaught exception ---");

                // The flag is set before the redirect and the exit, so it is already true when
                // StartActivity is asked to open.
                MainApplication.UNCAUGHT_EXCEPTION_PENDING = true;
                ContextUtils.redirect(MainApplication.this.getApplicationContext(), StartActivity.class);
                // Ends the process with status 1 after the redirect request, so the crashed thread
                // does not continue.
                System.exit(1);
            }
        });

        // Install Conscrypt as the preferred security provider
        try {
            // Position 1 is the highest preference, so algorithm lookups that name no provider try
            // Conscrypt first; a failure is only logged and start-up goes on.
            Security.insertProviderAt(Conscrypt.newProvider(), 1);
        }
        catch (Exception ex) {
            Log.e("brightbooking-context", "Failed to setup system TLS provider Conscrypt", ex);
        }

        try {
            // Replaces the factory that HttpsURLConnection uses for new connections; as with the
            // provider step, a failure is logged and ignored.
            HttpsURLConnection.setDefaultSSLSocketFactory(new EnhancedTLSSocketFactory(false));
        }
        catch (Exception ex) {
            Log.e("brightbooking-context", "Failed to setup default SSL Socket Factory", ex);
        }

        // Initialize device wrapper
        ShellCommandController shellCommandController = new ShellCommandController();
        // DeviceFactory builds the IDevice from this context and a new ShellCommandController; the
        // result is wrapped and stored for getDeviceWrapper.
        IDevice device = DeviceFactory.INSTANCE.create(this, shellCommandController);
        deviceWrapper = new DeviceWrapper(this, device);
    }
}
