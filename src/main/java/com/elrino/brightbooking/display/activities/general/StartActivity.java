/*
 * Acts as the entry screen that decides where the app goes next, or installs an application update
 * when the launching intent carries one. onCreate reads the setup and activation state. onResume
 * either starts the update or calls initialLoader, which schedules determineRedirect after a delay
 * and, on the first run in the process, also goes through the device wrapper's init.
 * determineRedirect first applies version migrations in updateVersionSettings, then checks in
 * order: reboot after a version change, basic setup, device support, certificate installation,
 * activation, and finally the stored tenant type. The static FIRST flag is shared by every
 * instance, so the longer first-start path happens once per process.
 */
package com.elrino.brightbooking.display.activities.general;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.activities._base.SidebarActivity;
import com.elrino.brightbooking.display.activities.management.ApplicationVersionUpdateActivity;
import com.elrino.brightbooking.display.activities.management.RebootActivity;
import com.elrino.brightbooking.display.activities.views.MeetWorkVisitActivity;
import com.elrino.brightbooking.display.activities.views.view.ViewActivity;
import com.elrino.brightbooking.display.application.MainApplication;
import com.elrino.brightbooking.display.application.core.KioskMode;
import com.elrino.brightbooking.display.application.core.ScreenMode;
import com.elrino.brightbooking.display.common.TenantType;
import com.elrino.brightbooking.display.device.helper.certificates.CertificateInstallationResult;
import com.elrino.brightbooking.display.services.watchdog.WatchdogManager;
import com.elrino.brightbooking.display.special.ActivationStateHelpers;
import com.elrino.brightbooking.display.special.Webserver;
import com.elrino.brightbooking.display.utils.Command;
import com.elrino.brightbooking.display.utils.ContextUtils;
import com.elrino.brightbooking.display.utils.KioskUtils;
import com.elrino.brightbooking.display.utils.SettingsUtils;

public class StartActivity extends SidebarActivity {
    /**
     * FIRST stays true until the first delayed start-up callback runs. While it is true,
     * initialLoader shows the progress dialog, waits 5000 ms and calls the device wrapper's init,
     * instead of waiting 500 ms and calling determineRedirect directly.
     */
    private static Boolean FIRST = true;

    /**
     * The presence of this extra requests an update, and its string value is handed to
     * ApplicationVersionUpdateActivity.startUpdate in onResume.
     */
    public static final String INTENT_EXECUTE_APPLICATION_UPDATE = "INTENT_EXECUTE_APPLICATION_UPDATE";

    SharedPreferences sharedPreferences;

    public static final String LOG_IDENTIFIER_ROOT = "brightbooking-root";
    public static final String LOG_IDENTIFIER_CONTEXT = "brightbooking-context";
    public static final String LOG_IDENTIFIER_ERROR = "brightbooking-err";
    public static final String LOG_IDENTIFIER_REQUEST = "brightbooking-request";
    public static final String LOG_IDENTIFIER_TASKS = "brightbooking-tasks";
    public static final String LOG_IDENTIFIER_METHODS = "brightbooking-methods";
    public static final String LOG_IDENTIFIER_VIEW = "brightbooking-view";
    public static final String LOG_IDENTIFIER_WEBSERVER = "brightbooking-webserver";
    public static final String LOG_IDENTIFIER_WEB_VIEW = "brightbooking-web-view";
    public static final String LOG_IDENTIFIER_DEVICE = "brightbooking-device";
    public static final String LOG_IDENTIFIER_WATCHDOG = "brightbooking-watchdog";
    public static final String LOG_IDENTIFIER_RF = "brightbooking-rf";
    public static final String LOG_IDENTIFIER_KEYBOARD = "brightbooking-keyboard";
    public static final String LOG_IDENTIFIER_SIGNALR = "brightbooking-signalr";
    public static final String LOG_IDENTIFIER_SETTINGS = "brightbooking-settings";


    public static final String LOG_IDENTIFIER_WEB_VIEW_COMMUNICATION = "brightbooking-web-comm";
    public static final String LOG_IDENTIFIER_PERMISSIONS = "brightbooking-permssns";


    public ProgressDialog startingUpDialog;
    public Boolean needsBasicSetup = false;
    public Boolean needsActivation = false;

    public boolean applicationUpdatePendingByIntent = false;

    private Handler startupHandler;

    /**
     * This is the default web API base URL, chosen by debug mode. updateVersionSettings stores it
     * when no URL has been saved yet.
     */
    public static String GetWebApiUrl(Context context) {
        if (ContextUtils.inDebug(context))
            return "https://test-portal.vendor.example/";

        return "https://portal.vendor.example/";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start);

        MainApplication.getDeviceWrapper().volumeLevel(0);

        if (getIntent().getStringExtra(INTENT_EXECUTE_APPLICATION_UPDATE) != null) {
            applicationUpdatePendingByIntent = true;
            TextView startMessage = (TextView)findViewById(R.id.start_message);
            startMessage.setText(getString(R.string.start_message_installing_application_update));
        } else {
            // Without a pending update, cleanUpdateLocation is run on the update location.
            ApplicationVersionUpdateActivity.cleanUpdateLocation(this);
        }

        // Clears the static redirect fields of ContextUtils so that state from an earlier redirect
        // does not carry into this start.
        ContextUtils.redirectTo = null;
        ContextUtils.redirectFrom = null;

        // The logged number is the same hard-coded version code as newVersion in
        // updateVersionSettings.
        Log.d(LOG_IDENTIFIER_CONTEXT, "Starting application. Version: 1520");
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        if (sharedPreferences.getBoolean(getString(R.string.shared_preferences_permissions_pending), false))
            sharedPreferences.edit().putBoolean(getString(R.string.shared_preferences_permissions_pending), false).commit();

        // Both flags are worked out once per onCreate and read later by onResume and
        // determineRedirect.
        ActivationStateHelpers activationStateHelpers = new ActivationStateHelpers(this);
        needsBasicSetup = activationStateHelpers.needsBasicSetup();
        needsActivation = activationStateHelpers.isNotActivated();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first argument tells the Webserver whether the device is activated, based on the
        // state read in onCreate.
        Webserver.setActivationCodeDetails(!needsActivation, "", "");

        KioskUtils.setKioskMode(this, KioskMode.On);
        SettingsUtils.screenMode(this, ScreenMode.On);

        if (applicationUpdatePendingByIntent) {
            Intent activityIntent = getIntent();

            // An update replaces the normal start-up, so initialLoader and determineRedirect do
            // not run on this resume.
            ApplicationVersionUpdateActivity.startUpdate(this, activityIntent.getStringExtra(StartActivity.INTENT_EXECUTE_APPLICATION_UPDATE));
        } else {
            initialLoader();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A pending start-up callback is dropped here; onResume posts a fresh one.
        if (startupHandler != null) {
            startupHandler.removeCallbacksAndMessages(null);
        }

        if ( startingUpDialog != null && startingUpDialog.isShowing() ){
            startingUpDialog.dismiss();
        }
    }

    private void initialLoader() {
        // FIRST is read twice before it is cleared, here for the dialog and again for the delay
        // below. If onPause drops the callback before it runs, FIRST stays true, and the next
        // resume shows the dialog and waits 5 s again.
        if (FIRST) {
            startingUpDialog = new ProgressDialog(this);
            startingUpDialog.setTitle(R.string.start_message_starting_up);
            startingUpDialog.show();
        }

        final Command command = new Command() {
            @Override
            public void execute() {
                determineRedirect();
            }
        };

        startupHandler = new Handler();
        startupHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (FIRST) {
                    FIRST = false;
                    // On the first run, init is given the command to run. On later runs the
                    // command is called straight after the 500 ms delay.
                    MainApplication.getDeviceWrapper().init(command);
                } else {
                    command.execute();
                }
            }
        }, FIRST ? 5000 : 500);
    }

    private void determineRedirect() {
        // updateVersionSettings runs before every other check and always stores the current
        // version code, so the reboot branch is taken only on the first start after a version
        // change.
        Boolean versionChanged = updateVersionSettings();
        if (versionChanged && MainApplication.getDeviceWrapper().rebootPossible()) {

            Log.d(LOG_IDENTIFIER_CONTEXT, "Decided to go to RebootActivity");
            Bundle bundle = new Bundle();
            bundle.putInt(RebootActivity.INTENT_EXTRA_REASON, RebootActivity.REASON_UPDATE_INSTALLED);

            ContextUtils.redirect(this, RebootActivity.class, bundle);
            return;
        }

        if (needsBasicSetup) {
            Log.d(LOG_IDENTIFIER_CONTEXT, "Decided to go to ActivationBasicsActivity");
            ContextUtils.redirect(this, ActivationBasicsActivity.class);
            return;
        }

        // The support check is skipped once NotSupportedDeviceActivity has been shown in this
        // process, so the next pass continues past it.
        if (!NotSupportedDeviceActivity.IS_SHOWN) {
            if (!MainApplication.getDeviceWrapper().isSupported()) {
                Log.d(LOG_IDENTIFIER_CONTEXT, "Decided to go to NotSupportedDeviceActivity");
                ContextUtils.redirect(this, NotSupportedDeviceActivity.class);
                return;
            }
        }

        // installCertificates runs on every pass that gets this far, and only a RebootNeeded
        // result stops the flow here.
        if (MainApplication.getDeviceWrapper().installCertificates() == CertificateInstallationResult.RebootNeeded) {
            Log.d(LOG_IDENTIFIER_CONTEXT, "Decided to go to RebootActivity, because at least one certificate was installed");
            Bundle bundle = new Bundle();
            bundle.putInt(RebootActivity.INTENT_EXTRA_REASON, RebootActivity.REASON_CERTIFICATES_INSTALLED);

            ContextUtils.redirect(this, RebootActivity.class, bundle);
            return;
        }

        if (needsActivation) {
            Log.d(LOG_IDENTIFIER_CONTEXT, "Decided to go to ActivationWaitingForActivationActivity");
            ContextUtils.redirect(this, ActivationWaitingForActivationActivity.class);
            return;
        }

        // The watchdog is enabled only after the setup, support, certificate and activation checks
        // have all passed.
        WatchdogManager.enable(this);

        // A missing tenant type preference defaults to MeetWorkVisit. Any tenant type other than
        // MeetWorkVisit or View leaves the app on this screen with no redirect.
        TenantType tenantType = TenantType.Companion.fromInt(sharedPreferences.getInt(getString(R.string.shared_preferences_tenant_type), TenantType.MeetWorkVisit.getValue()));

        switch (tenantType) {
            case MeetWorkVisit:
                Log.d(LOG_IDENTIFIER_CONTEXT, "Decided to go to MeetWorkVisitActivity");
                ContextUtils.redirect(this, MeetWorkVisitActivity.class);
                break;
            case View:
                Log.d(LOG_IDENTIFIER_CONTEXT, "Decided to go to ViewActivity");
                ContextUtils.redirect(this, ViewActivity.class);
                break;
            default:
                break;
        }
    }

    private Boolean updateVersionSettings() {
        // webApiUrl keeps the value read here even after the default is stored, so on a fresh
        // install with no URL neither migration rule matches.
        String webApiUrl = sharedPreferences.getString(getString(R.string.shared_preferences_web_api_url), "");
        if (webApiUrl.equals(""))
            sharedPreferences.edit().putString(getString(R.string.shared_preferences_web_api_url), GetWebApiUrl(this)).commit();

        Integer oldVersion = sharedPreferences.getInt(getString(R.string.shared_preferences_version_code), -1);
        Integer newVersion = 1520;

        // -1 means no version was stored yet, as on a first install, and that is not counted as a
        // change. With the current code 1520, a stored 1500 gives true, while a stored -1 or 1520
        // gives false.
        boolean changed = oldVersion != -1 && !oldVersion.equals(newVersion);

        if (changed) {
            // The loop steps through each version after the stored one up to the current code and
            // runs the migration for that step. From a stored 1440 it visits 1441, 1442, 1443 and
            // on to 1520, so the 1443 rule runs; from a stored 1500 it does not.
            while (oldVersion < newVersion) {
                oldVersion++;

                // ---------------------------------------------------------------------------------
                // --- 1443
                // ---------------------------------------------------------------------------------
                if (oldVersion == 1443) {
                    // The more specific host is tested first because the second test would also
                    // match it.
                    if (webApiUrl.contains("eu1.api.legacy-vendor.example")) {
                        sharedPreferences.edit().putString(getString(R.string.shared_preferences_web_api_url), "https://region2.vendor.example/").commit();
                    } else if (webApiUrl.contains("api.legacy-vendor.example")) {
                        sharedPreferences.edit().putString(getString(R.string.shared_preferences_web_api_url), "https://portal.vendor.example/").commit();
                    }
                }
            }
        }

        sharedPreferences.edit().putInt(getString(R.string.shared_preferences_version_code), newVersion).commit();

        return changed;
    }
}
