/*
 * Startup screen that sends a device heartbeat to the web API and routes to the screen matching
 * the device's configured profile. onCreate builds the Retrofit API clients and a dedicated
 * background HandlerThread. onResume turns on kiosk mode and screen-on, switches the LED off, then
 * checks permissions; the heartbeat is posted only from checkPermissionsDone. HeartbeatTask makes
 * the blocking request, stores the result in shared preferences and as the refresh-token subject,
 * then redirects by profile type, sending any failure to a shared error handler. Queued heartbeats
 * are dropped on redirect and on destroy.
 */
package com.elrino.brightbooking.display.activities.views;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.activities._base.PermissionsActivity;
import com.elrino.brightbooking.display.activities.general.ErrorActivity;
import com.elrino.brightbooking.display.activities.views.rf.ViewRfActivity;
import com.elrino.brightbooking.display.activities.views.visitorRegistration.ViewVisitorRegistrationActivity;
import com.elrino.brightbooking.display.activities.views.webApp.ViewWebAppActivity;
import com.elrino.brightbooking.display.api.IApiDefinitionBase;
import com.elrino.brightbooking.display.api.IApiDefinitionDevices;
import com.elrino.brightbooking.display.api.retrofit.RetrofitWrapper;
import com.elrino.brightbooking.display.application.MainApplication;
import com.elrino.brightbooking.display.application.core.KioskMode;
import com.elrino.brightbooking.display.application.core.LedMode;
import com.elrino.brightbooking.display.application.core.ScreenMode;
import com.elrino.brightbooking.display.common.DeviceHeartbeat;
import com.elrino.brightbooking.display.common.DeviceHeartbeatResult;
import com.elrino.brightbooking.display.common.ProfileType;
import com.elrino.brightbooking.display.special.IRedirectListener;
import com.elrino.brightbooking.display.utils.ContextUtils;
import com.elrino.brightbooking.display.utils.KioskUtils;
import com.elrino.brightbooking.display.utils.SettingsUtils;
import com.elrino.brightbooking.display.utils.StringUtils;

import java.io.IOException;

import retrofit2.Response;
import retrofit2.Retrofit;

public class MeetWorkVisitActivity extends PermissionsActivity implements IRedirectListener {

    SharedPreferences sharedPreferences;

    Retrofit retrofit;
    IApiDefinitionBase baseApi;
    IApiDefinitionDevices devicesApi;

    HandlerThread handlerHeartbeatThread;
    Handler handlerHeartbeat;
    /**
     * Delay in milliseconds before the heartbeat runs: 0 by default, 30000 after an uncaught
     * exception was flagged. Once raised, the field stays at 30000 for later heartbeats posted by
     * this instance.
     */
    Integer handlerHeartbeatDelay = 0;

    /**
     * Written by HeartbeatTask on the heartbeat thread with the last successful response.
     */
    DeviceHeartbeatResult deviceHeartbeatResult;

    TextView textViewDeviceStateDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);

        // Status line that tells the user whether the web API connection is in progress or
        // delayed.
        this.textViewDeviceStateDetail = (TextView)this.findViewById(R.id.device_state_detail);
        this.textViewDeviceStateDetail.setText(this.getString(R.string.connection_web_api));

        // Get default shared preferences on root level
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Create retrofit instance
        this.retrofit = RetrofitWrapper.CreateWithPlatformAuthenticationInterceptor();
        this.baseApi = this.retrofit.create(IApiDefinitionBase.class);
        this.devicesApi = this.retrofit.create(IApiDefinitionDevices.class);

        // The heartbeat calls execute() synchronously, so it runs on this separate thread instead
        // of the UI thread.
        this.handlerHeartbeatThread = new HandlerThread("MeetWorkVisitActivityHeartbeatTask");
        this.handlerHeartbeatThread.start();
        // The handler is bound to the heartbeat thread's looper, so every posted HeartbeatTask
        // runs there.
        this.handlerHeartbeat = new Handler(this.handlerHeartbeatThread.getLooper());
    }

    @Override
    protected void onResume() {

        // Each resume reapplies kiosk, screen and LED settings before starting the permission
        // check.
        super.onResume();

        // Set kiosk mode
        KioskUtils.setKioskMode(this, KioskMode.On);

        // Screen always on
        SettingsUtils.screenMode(this, ScreenMode.On);

        // Led set to off
        MainApplication.getDeviceWrapper().ledControl(LedMode.Off);

        // Check all permissions
        this.checkPermissions(this);
    }

    @Override
    protected void onDestroy() {

        // Drop queued heartbeats and stop the heartbeat thread
        this.handlerHeartbeat.removeCallbacksAndMessages(null);
        // Callbacks are removed first so no queued heartbeat runs; quit then stops the looper.
        this.handlerHeartbeatThread.quit();

        super.onDestroy();
    }

    /**
     * Clears pending heartbeats so none fire after this screen has redirected elsewhere.
     */
    @Override
    public void redirecting() {

        // Clear all tasks
        this.handlerHeartbeat.removeCallbacksAndMessages(null);
    }

    @Override
    public void checkPermissionsDone() {

        super.checkPermissionsDone();

        // Uncaught exception pending, delay the heartbeat
        if (MainApplication.UNCAUGHT_EXCEPTION_PENDING) {

            // The flag is reset so a single pending exception delays only one heartbeat start.
            MainApplication.UNCAUGHT_EXCEPTION_PENDING = false;
            this.handlerHeartbeatDelay = 30 * 1000;
            this.textViewDeviceStateDetail.setText(this.getString(R.string.connection_web_api_delayed));
        }

        // Start heartbeat task
        this.handlerHeartbeat.postDelayed(new HeartbeatTask(), this.handlerHeartbeatDelay);

    }

    public class HeartbeatTask implements Runnable {

        @Override
        public void run() {

            try {

                // run executes on the heartbeat thread, so the status text must be set through the
                // UI thread.
                runOnUiThread( new Runnable(){

                    @Override
                    public void run() {
                        //set Home Text
                        textViewDeviceStateDetail.setText(getString(R.string.connection_web_api));
                    }
                });

                // Create request
                DeviceHeartbeat heartbeat = DeviceHeartbeat.create(MainApplication.getInstanceContext());

                // Send heartbeat to web api
                Response<DeviceHeartbeatResult> response = devicesApi.Heartbeat(heartbeat).execute();
                // Any status other than exactly 200, including other 2xx codes, is treated as a
                // failure and handed to the catch block.
                if (response.code() != 200) {

                    // Error and exit above response body
                    throw new IOException();
                }

                // Set device heartbeat body (response)
                deviceHeartbeatResult = response.body();
                // A 200 response without a body is treated the same as a failed request.
                if (deviceHeartbeatResult == null) {

                    // Error and exit on empty body
                    throw new IOException();
                }

                // Set id as RefreshToken subject to use for token refresh
                MainApplication.RefreshTokenSubject = deviceHeartbeatResult.Id;

                // Store DeviceHeartbeatResult in shared preferences
                sharedPreferences
                        .edit()
                        .putString(MainApplication.getInstanceContext().getString(R.string.shared_preferences_display_heartbeat_result), StringUtils.toJson(deviceHeartbeatResult))
                        .commit();

                // View known device profile
                if (deviceHeartbeatResult.hasKnownProfile()) {

                    // The profile's integer type is mapped to a ProfileType to choose the target
                    // screen.
                    ProfileType profileType = ProfileType.fromInteger(deviceHeartbeatResult.Profile.Type);

                    // Profile types with no case below fall through the switch without a redirect,
                    // leaving this screen showing.
                    switch (profileType) {

                        // These three profile types share the web app screen and need valid
                        // content for their type.
                        case RoomDisplay:
                        case WayFinder:
                        case MapViewer:

                            // Has content for this profile type
                            if (deviceHeartbeatResult.hasValidContentForType()) {

                                // Start web app activity
                                ContextUtils.redirect(MeetWorkVisitActivity.this, ViewWebAppActivity.class);
                            }
                            else {
                                // A known profile without valid content leads to the error screen
                                // with the no-valid-configuration code.
                                Bundle extras = new Bundle();
                                extras.putInt(ErrorActivity.INTENT_EXTRA_ERROR_CODE, ErrorActivity.ERROR_CODE_NO_VALID_CONFIGURATION);
                                ContextUtils.redirect(MeetWorkVisitActivity.this, ErrorActivity.class, extras);
                            }
                            break;
                        // Visitor registration also needs valid content, otherwise the same error
                        // screen is shown.
                        case VisitorRegistration:

                            // Has content for this profile type
                            if (deviceHeartbeatResult.hasValidContentForType()) {

                                // Start visitor registration activity
                                ContextUtils.redirect(MeetWorkVisitActivity.this, ViewVisitorRegistrationActivity.class);
                            }
                            else {

                                Bundle extras = new Bundle();
                                extras.putInt(ErrorActivity.INTENT_EXTRA_ERROR_CODE, ErrorActivity.ERROR_CODE_NO_VALID_CONFIGURATION);
                                ContextUtils.redirect(MeetWorkVisitActivity.this, ErrorActivity.class, extras);
                            }
                            break;
                        // The RF receiver profile is redirected without any content check.
                        case RfReceiver:

                            // Start rf activity
                            ContextUtils.redirect(MeetWorkVisitActivity.this, ViewRfActivity.class);
                            break;
                    }
                } else {

                    // A device without a known profile gets the same no-valid-configuration error
                    // as missing content.
                    Bundle extras = new Bundle();
                    extras.putInt(ErrorActivity.INTENT_EXTRA_ERROR_CODE, ErrorActivity.ERROR_CODE_NO_VALID_CONFIGURATION);
                    ContextUtils.redirect(MeetWorkVisitActivity.this, ErrorActivity.class, extras);
                }

            } catch (Exception e) {

                // Error handling exception
                ContextUtils.errorHandlingRequestException(MeetWorkVisitActivity.this, e);
            }
        }
    }
}
