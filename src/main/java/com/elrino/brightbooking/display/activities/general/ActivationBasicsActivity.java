/*
 * First-run screen that collects the device's basic setup before the app starts. The status rows
 * stay hidden behind a progress bar until a one-second timer starts, after 5 seconds on the first
 * run and at once later on. Each tick then refreshes the connection, date, time zone and, on Sony,
 * the rotation. A device with unsupported firmware sees an upgrade panel instead, and no timer is
 * started. The timer is cancelled on pause and before any redirect. Confirming moves on to a
 * reboot or to the start screen.
 */
package com.elrino.brightbooking.display.activities.general;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.activities._base.PermissionsActivity;
import com.elrino.brightbooking.display.activities.management.RebootActivity;
import com.elrino.brightbooking.display.api.retrofit.RetrofitWrapper;
import com.elrino.brightbooking.display.application.MainApplication;
import com.elrino.brightbooking.display.application.core.KioskMode;
import com.elrino.brightbooking.display.application.core.ScreenMode;
import com.elrino.brightbooking.display.device.qbic.IApiDefinitionDeviceQbic;
import com.elrino.brightbooking.display.services.DialogService;
import com.elrino.brightbooking.display.special.IRedirectListener;
import com.elrino.brightbooking.display.utils.ContextUtils;
import com.elrino.brightbooking.display.utils.DateTimeUtils;
import com.elrino.brightbooking.display.utils.DeviceNavigateTo;
import com.elrino.brightbooking.display.utils.KioskUtils;
import com.elrino.brightbooking.display.utils.ManufacturerUtils;
import com.elrino.brightbooking.display.utils.NetworkUtils;
import com.elrino.brightbooking.display.utils.SettingsUtils;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Response;

/**
 * Setup screen for connection, date/time and, on Sony, screen rotation. Confirming stores
 * shared_preferences_basics. A Qbic device whose vendor is ElriNo skips the screen after a
 * background check. So does a device whose global setting customer.id matches ca-gip.
 */
public class ActivationBasicsActivity extends PermissionsActivity implements IRedirectListener {

    TextView connectionName;
    Button connectionChange;
    TextView dateTimeDateTime;
    TextView dateTimeTimeZone;
    Button dateTimeChange;
    TextView screenRotationCurrent;
    Button screenRotationChange;

    SharedPreferences sharedPreferences;

    Button confirm_and_reboot;
    /**
     * A new timer is made on each resume that passes the firmware check. It is cancelled in
     * onPause and in redirecting.
     */
    Timer timer;
    ProgressBar progressBar;
    LinearLayout linearLayoutItems;
    LinearLayout linearLayoutFirmwareUpgradeRequired;
    TextView linearLayoutFirmwareUpgradeRequiredCurrentFirmwareDisplay;
    TextView linearLayoutFirmwareUpgradeRequiredCurrentFirmwareFingerprint;
    /**
     * Mirrors a stored preference. It stays null until onResume reaches the timer branch, and it
     * becomes true once the rows have been revealed.
     */
    Boolean timerInitialized;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_activation_basics);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        linearLayoutFirmwareUpgradeRequired = (LinearLayout) findViewById(R.id.linearLayoutFirmwareUpgradeRequired);
        // Stays hidden until onResume decides whether the firmware is supported.
        linearLayoutFirmwareUpgradeRequired.setVisibility(View.GONE);
        linearLayoutFirmwareUpgradeRequiredCurrentFirmwareDisplay = (TextView) findViewById(R.id.linearLayoutFirmwareUpgradeRequiredCurrentFirmwareDisplay);
        linearLayoutFirmwareUpgradeRequiredCurrentFirmwareFingerprint = (TextView) findViewById(R.id.linearLayoutFirmwareUpgradeRequiredCurrentFirmwareFingerprint);

        linearLayoutItems = (LinearLayout) findViewById(R.id.linearLayoutItems);
        // The rows stay hidden, with the progress bar showing, until timerInitializedPost reveals
        // them.
        linearLayoutItems.setVisibility(View.GONE);

        connectionName = (TextView) findViewById(R.id.connectionName);
        connectionChange = (Button) findViewById(R.id.connectionChange);
        connectionChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the device's settings screen through the device wrapper.
                MainApplication.getDeviceWrapper().navigateTo(ActivationBasicsActivity.this, DeviceNavigateTo.Settings);
            }
        });

        dateTimeDateTime = (TextView) findViewById(R.id.dateTimeDateTime);
        dateTimeTimeZone = (TextView) findViewById(R.id.dateTimeTimeZone);
        dateTimeChange = (Button) findViewById(R.id.dateTimeChange);
        dateTimeChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainApplication.getDeviceWrapper().navigateTo(ActivationBasicsActivity.this, DeviceNavigateTo.SettingsDateTime);
            }
        });

        screenRotationCurrent = findViewById(R.id.screenRotationCurrent);
        screenRotationChange = findViewById(R.id.screenRotationChange);
        // The rotation row only works on Sony devices. On other devices the whole row is hidden.
        if (ManufacturerUtils.isSony()) {
            updateScreenRotation();
            screenRotationChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showScreenRotationDialog();
                }
            });
        } else {
            findViewById(R.id.screenRotationLayout).setVisibility(View.GONE);
        }

        confirm_and_reboot = (Button) findViewById(R.id.confirm_and_reboot);
        confirm_and_reboot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // commit writes at once, so the flag is stored before a reboot can start.
                sharedPreferences.edit().putBoolean(getString(R.string.shared_preferences_basics), true).commit();

                // The reboot path is taken only in release builds on a device that can reboot. The
                // extra tells the reboot screen that this is the first reboot.
                if (ContextUtils.inRelease(ActivationBasicsActivity.this) && MainApplication.getDeviceWrapper().rebootPossible()) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(RebootActivity.INTENT_EXTRA_INITIAL_REBOOT, true);
                    ContextUtils.redirect(ActivationBasicsActivity.this, RebootActivity.class, bundle);
                } else {
                    ContextUtils.redirect(ActivationBasicsActivity.this, StartActivity.class);
                }
            }
        });

        // The label uses the same condition as the click handler, so the button text matches what
        // will happen.
        confirm_and_reboot.setText(ContextUtils.inRelease(this) && MainApplication.getDeviceWrapper().rebootPossible() ? R.string.confirm_and_reboot : R.string.confirm);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        // On Gardatix both change buttons are replaced by a dialog saying the setting is not
        // supported. The rows themselves stay visible.
        if (ManufacturerUtils.isGardatix()) {
            View.OnClickListener onClickDialogListener = view -> DialogService.Companion.openGardatixSettingNotSupportedDialog(this);

            connectionChange.setOnClickListener(onClickDialogListener);

            dateTimeChange.setOnClickListener(onClickDialogListener);
        } else if (ManufacturerUtils.isQbic()) {
            // Runs in the background and skips this screen only when the vendor check succeeds.
            performQbicVendorCheck();
        } else if (isGlobalSettingMatch("customer.id", "ca-gip")) {
            // The screen is skipped at once: the flag is stored, the start screen opens, and
            // finish takes this activity off the back stack.
            sharedPreferences.edit().putBoolean(getString(R.string.shared_preferences_basics), true).apply();
            ContextUtils.redirect(this, StartActivity.class);
            finish();
        }
    }

    private void showScreenRotationDialog() {
        String[] options = SettingsUtils.getScreenRotationOptions(this);
        // The stored rotation is used as the preselected index, so it must match a position in the
        // options array.
        int selected = SettingsUtils.getScreenRotation(this);

        new AlertDialog.Builder(this)
                .setTitle(R.string.settings_device_screen_rotation)
                .setSingleChoiceItems(options, selected,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The row is refreshed only when the setter reports success. The
                                // dialog closes either way.
                                if (SettingsUtils.setScreenRotation(ActivationBasicsActivity.this, which)) {
                                    updateScreenRotation();
                                }
                                dialog.dismiss();
                            }
                        }
                ).show();
    }

    private void updateScreenRotation() {
        // The current rotation value is used directly as an index into the options array.
        screenRotationCurrent.setText(
                SettingsUtils.getScreenRotationOptions(ActivationBasicsActivity.this)[SettingsUtils.getScreenRotation(ActivationBasicsActivity.this)]
        );
    }

    private void performQbicVendorCheck() {
        // The network call blocks, so it runs on a worker thread and hands its result to the UI
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean isQbic = checkQbicVendor();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A false result leaves the screen as it is, with no retry.
                        if (isQbic) {
                            sharedPreferences.edit().putBoolean(getString(R.string.shared_preferences_basics), true).apply();
                            ContextUtils.redirect(ActivationBasicsActivity.this, StartActivity.class);
                            finish();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Blocking request, so call it off the UI thread. Returns true only for the exact,
     * case-sensitive vendor ElriNo. An unsuccessful response, an empty body or an IOException
     * gives false.
     */
    public boolean checkQbicVendor() {
        // Uses a client built without an authentication interceptor.
        final IApiDefinitionDeviceQbic api = RetrofitWrapper.CreateWithQbicNoAuthenticationInterceptor().create(IApiDefinitionDeviceQbic.class);
        try {
            Response<JsonObject> response = api.getProperties().execute();
            if (response.isSuccessful() && response.body() != null) {
                // Expects a body like {"results": {"ro.qbic.flex.vendor": "ElriNo"}}. A missing
                // results object or a missing key gives false.
                JsonObject responseBody = response.body().getAsJsonObject("results");
                if (responseBody == null || !responseBody.has("ro.qbic.flex.vendor")) {
                    return false;
                }
                String vendor = responseBody.get("ro.qbic.flex.vendor").getAsString();

                return (vendor.equals("ElriNo"));
            }
        } catch (IOException ex) {
            // Do nothing
        }
        return false;
    }

    /**
     * Reads a global system setting and compares it after trimming, ignoring case. For example, a
     * stored value of " CA-GIP " matches "ca-gip". A null on either side, or any exception, gives
     * false.
     */
    private boolean isGlobalSettingMatch(String name, String value) {
        try {
            String strValue = Settings.Global.getString(getContentResolver(), name);

            if (strValue == null || value == null)
                return false;

            return strValue.trim().equalsIgnoreCase(value.trim());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Kiosk mode is turned off and the screen forced on at every resume, so the system
        // settings screens opened from here can be reached.
        KioskUtils.setKioskMode(this, KioskMode.Off);
        SettingsUtils.screenMode(this, ScreenMode.On);

        // A supported device with unsupported firmware shows its build display string and
        // fingerprint and hides the rows and the progress bar. No timer is started in this case.
        if (MainApplication.getDeviceWrapper().isSupported() && !MainApplication.getDeviceWrapper().hasSupportedFirmware()) {
            linearLayoutFirmwareUpgradeRequired.setVisibility(View.VISIBLE);
            linearLayoutFirmwareUpgradeRequiredCurrentFirmwareDisplay.setText(Build.DISPLAY);
            linearLayoutFirmwareUpgradeRequiredCurrentFirmwareFingerprint.setText(Build.FINGERPRINT);
            linearLayoutItems.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            // If the timer was initialized before, it starts immediately,
            // otherwise it starts after 5 seconds
            timerInitialized = sharedPreferences.getBoolean(getString(R.string.shared_preferences_basics_timer_initialized), false);
            if (timerInitialized) {
                // On later runs the rows are revealed before the first tick.
                timerInitializedPost();
            }

            timer = new Timer();
            // The first tick comes after 0 or 5000 ms and then every 1000 ms. On a first run, the
            // tick at 5 s reveals the rows and stores the flag, and each second after that only
            // refreshes the texts.
            timer.schedule(new TimerTask() {
                               @Override
                               public void run() {
                                   ActivationBasicsActivity.this.runOnUiThread(new Runnable() {
                                       @Override
                                       public void run() {
                                           // The field is true after the first reveal, so the rows
                                           // are revealed only once per resume.
                                           if (!timerInitialized) {
                                               timerInitializedPost();
                                           }

                                           // Refreshed every second, so changes made in the system
                                           // settings show up without reopening the screen.
                                           connectionName.setText(NetworkUtils.getConnectionText(ActivationBasicsActivity.this));

                                           if (ManufacturerUtils.isSony())
                                               updateScreenRotation();

                                           dateTimeDateTime.setText(DateTimeUtils.getDateTime(ActivationBasicsActivity.this));
                                           dateTimeTimeZone.setText(DateTimeUtils.getTimeZone());
                                       }
                                   });
                               }
                           }
                    , timerInitialized ? 0 : 5000L, 1000
            );
        }
    }

    private void timerInitializedPost() {
        // Runs the permission check from the base activity once the rows become visible.
        checkPermissions(this);
        linearLayoutItems.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);

        timerInitialized = true;
        // Stored with commit, so a later resume, even after the process restarts, skips the 5
        // second wait.
        sharedPreferences.edit().putBoolean(getString(R.string.shared_preferences_basics_timer_initialized), true).commit();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The timer is null when the firmware branch ran and no timer was ever made.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void redirecting() {
        // Stops the refresh ticks before a redirect leaves this screen.
        if (timer != null) {
            timer.cancel();
        }
    }
}
