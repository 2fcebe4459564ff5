/*
 * Hosts the device settings screen. The activity forces kiosk mode and the screen on each time it
 * resumes, postpones the watchdog, and sends both Up and Back to the start screen. The nested
 * fragment builds every preference group and reads the last device heartbeat from shared
 * preferences once, in onCreate; that heartbeat decides which rows exist (admin mode, application
 * update, printer) and what the printer dialogs show and edit. A one-second timer, started in
 * onResume and cancelled in onPause, keeps row summaries in step with shared preferences and
 * device state. Printer changes run as a chain of dialogs (type list, connection, label,
 * orientation) that ends in saveVisitorConfigurationPrinter, and network work is handed to task
 * classes that receive the fragment.
 */
package com.elrino.brightbooking.display.activities.settings;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.activities.general.StartActivity;
import com.elrino.brightbooking.display.activities.management.ApplicationVersionUpdateActivity;
import com.elrino.brightbooking.display.activities.management.RebootActivity;
import com.elrino.brightbooking.display.api.IApiDefinitionAuthenticationTenant;
import com.elrino.brightbooking.display.api.IApiDefinitionDevices;
import com.elrino.brightbooking.display.api.retrofit.RetrofitWrapper;
import com.elrino.brightbooking.display.application.MainApplication;
import com.elrino.brightbooking.display.application.core.KioskMode;
import com.elrino.brightbooking.display.application.core.LedMode;
import com.elrino.brightbooking.display.application.core.ScreenControlMode;
import com.elrino.brightbooking.display.application.core.ScreenMode;
import com.elrino.brightbooking.display.common.ApplicationVersionUpdateIntentData;
import com.elrino.brightbooking.display.common.DeviceHeartbeatResult;
import com.elrino.brightbooking.display.common.DeviceModifyVisitorConfigurationPrinter;
import com.elrino.brightbooking.display.common.DevicePrinterBrotherQL820NWBLabel;
import com.elrino.brightbooking.display.common.DevicePrinterBrotherQL820NWBOrientation;
import com.elrino.brightbooking.display.common.HardwareDevicePrinterType;
import com.elrino.brightbooking.display.services.DialogService;
import com.elrino.brightbooking.display.services.watchdog.WatchdogManager;
import com.elrino.brightbooking.display.special.printjobs.PrinterSettingMode;
import com.elrino.brightbooking.display.utils.ContextUtils;
import com.elrino.brightbooking.display.utils.DateTimeUtils;
import com.elrino.brightbooking.display.utils.DeviceNavigateTo;
import com.elrino.brightbooking.display.utils.KioskUtils;
import com.elrino.brightbooking.display.utils.ManufacturerUtils;
import com.elrino.brightbooking.display.utils.NetworkUtils;
import com.elrino.brightbooking.display.utils.SettingsUtils;
import com.elrino.brightbooking.display.utils.StringUtils;
import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Retrofit;

/**
 * The sharedPreferences field holds the default shared preferences, set in onCreate. The fragment
 * reads it by casting getActivity() to this class, so the fragment only works when hosted here.
 */
public class SettingsActivity extends AppCompatActivity {
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned before the layout is set; every fragment access to it goes through this field
        // rather than its own PreferenceManager lookup, except the timer and the update
        // confirmation.
        sharedPreferences =  PreferenceManager.getDefaultSharedPreferences(this);

        setContentView(R.layout.activity_settings);

        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        // Unsupported hardware only gets an informational dialog whose OK does nothing; the
        // settings screen stays open and usable.
        if (!MainApplication.getDeviceWrapper().isSupported()) {
            new AlertDialog.Builder(this).
                setTitle(R.string.not_supported_device_title).
                setMessage(R.string.not_supported_device_message).
                setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).
                show();
        }
    }

    /**
     * Set back button click action and return home
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Respond to the action bar's Up/Home button
        if (id == android.R.id.home) {
            // Goes to StartActivity instead of letting the framework navigate up, the same target
            // the back key uses.
            ContextUtils.redirect(SettingsActivity.this, StartActivity.class);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Kiosk mode and screen are forced on every time the activity resumes, which re-enables
        // kiosk mode after the user returns from a system screen opened with kiosk mode off. The
        // fragment's own onResume separately sets kiosk mode Off.
        KioskUtils.setKioskMode(this, KioskMode.On);
        SettingsUtils.screenMode(this, ScreenMode.On);

        // The watchdog is told to postpone on every resume of this activity.
        WatchdogManager.triggerPostpone(this);
    }

    @Override
    public void onBackPressed() {
        // Back never just finishes this activity; it always redirects to StartActivity, matching
        // the Up button.
        ContextUtils.redirect(SettingsActivity.this, StartActivity.class);
    }

    /**
     * This fragment shows settings device
     */
    public static class SettingsFragment extends PreferenceFragment {
        /**
         * Created anew in every onResume and cancelled in onPause; it drives the once-per-second
         * summary refresh.
         */
        Timer timer;
        /**
         * Parsed in onCreate from the JSON stored under the heartbeat result key and not refreshed
         * while the fragment lives. When it is null, the admin mode, application update and
         * printer rows are not offered.
         */
        DeviceHeartbeatResult deviceHeartbeatResult;

        /**
         * Client and API interfaces are rebuilt by each action that needs them (connection test,
         * deactivation), just before the task that receives this fragment is started.
         */
        Retrofit retrofit;
        IApiDefinitionDevices devicesApi;
        IApiDefinitionAuthenticationTenant authenticationTenantApi;

        /**
         * Watchdog state captured once in onCreate, and only when the ProDvx watchdog is
         * supported. The exit flow uses it for its warning text and for
         * WatchdogManager.triggerExit, so toggling the switch afterwards does not change it.
         */
        private boolean watchdogServiceInitiallyEnabled = false;

        /**
         * Mirrors the stored developer tools flag. Once true, tapping the version row only shows
         * the "already active" toast.
         */
        private boolean developerToolsEnabled = false;
        /**
         * Counts taps on the version row. It is not persisted, so a recreated fragment starts
         * again at zero.
         */
        private int developerToolsEnableClickCounter = 0;
        /**
         * Taps needed to unlock developer tools. From half of it (5) onward, each tap reports how
         * many remain.
         */
        private int developerToolsEnableClickAmount = 10;

        /**
         * LED sequence for the stress test, filled in onCreate with 20 rounds of Off, Green, Red
         * and Orange, 80 entries in total.
         */
        private ArrayList<LedMode> stressTestLedModes = new ArrayList<>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // With nothing stored, a null string goes to fromJson. Later code checks the result
            // and its Profile, ApplicationVersionUpdate and VisitorConfigurationPrinter parts for
            // null before adding the rows that depend on them.
            deviceHeartbeatResult = StringUtils.fromJson(
                    ((SettingsActivity)getActivity()).sharedPreferences.getString(getString(R.string.shared_preferences_display_heartbeat_result), null),
                    DeviceHeartbeatResult.class);

            // Twenty rounds of four colours give 80 steps. Changing the count or order changes
            // both the length and the colour pattern of the stress test.
            for (int i = 0; i < 20; i++) {
                stressTestLedModes.add(LedMode.Off);
                stressTestLedModes.add(LedMode.Green);
                stressTestLedModes.add(LedMode.Red);
                stressTestLedModes.add(LedMode.Orange);
            }

            // Read only on ProDvx watchdog hardware, otherwise it stays false and the exit dialog
            // adds no watchdog note. The default true matches the default the timer uses for the
            // switch summary.
            if (ManufacturerUtils.isProDvxWatchdogServiceSupported()) {
                watchdogServiceInitiallyEnabled = ((SettingsActivity) getActivity()).sharedPreferences.getBoolean(getString(R.string.settings_device_watchdog_service), true);
            }

            // The default false means developer tools stay hidden until unlocked by tapping the
            // version row.
            developerToolsEnabled = ((SettingsActivity)getActivity()).sharedPreferences.getBoolean(getString(R.string.settings_developer_tools), false);


            /********************
             * Device
             ********************/

            addPreferencesFromResource(R.xml.settings_device);

            // Groups are added in order: device, server, application, then printer and developer
            // tools when they apply. Each findPreference below needs its XML added first, or it
            // returns null.
            PreferenceCategory preferenceCategorySettingsDevice = (PreferenceCategory)findPreference(getString(R.string.settings_device));

            Preference preferenceSettingsDeviceRecognizedAs = findPreference(getString(R.string.settings_device_recognized_as));
            // Set once here; the timer refresh never rewrites this summary.
            preferenceSettingsDeviceRecognizedAs.setSummary("Device " + MainApplication.getDeviceWrapper().getDisplayName());

            // Kiosk mode is switched off before handing over to the system settings screen, and
            // the activity's onResume turns it on again when the user returns. On Gardatix
            // hardware this listener is replaced further down.
            findPreference(getString(R.string.settings_device_connection)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    KioskUtils.setKioskMode(getActivity(), KioskMode.Off);

                    // Redirect to the device network settings
                    MainApplication.getDeviceWrapper().navigateTo(getActivity(), DeviceNavigateTo.Settings);

                    return true;
                }
            });

            // Unlike the connection row, date and time first shows an explanatory dialog. Only its
            // OK leaves kiosk mode and opens the system date/time settings; dismissing it changes
            // nothing.
            findPreference(getString(R.string.settings_device_datetime)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.settings_device_datetime)
                            .setMessage(R.string.settings_device_datetime_popup)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    KioskUtils.setKioskMode(getActivity(), KioskMode.Off);

                                    // Redirect to datetime settings activity
                                    MainApplication.getDeviceWrapper().navigateTo(getActivity(), DeviceNavigateTo.SettingsDateTime);
                                }
                            });

                    alertDialog.show();

                    return true;
                }
            });

            // The admin mode switch stays only when the heartbeat profile's DisplayIsControl is
            // true. Each link of the chain is null-checked first, including the Boolean itself, so
            // unboxing it cannot throw. The listener accepts every change so the framework stores
            // the value, which the timer reads for the summary.
            if (this.deviceHeartbeatResult != null
                && this.deviceHeartbeatResult.Profile != null
                && this.deviceHeartbeatResult.Profile.DisplayIsControl != null
                && this.deviceHeartbeatResult.Profile.DisplayIsControl) {

                findPreference(getString(R.string.settings_device_admin_mode)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
                {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        return true;
                    }
                });
            }
            else {
                // After removal, findPreference for this key returns null, which is why the timer
                // null-checks the admin mode row.
                preferenceCategorySettingsDevice.removePreference(findPreference(getString(R.string.settings_device_admin_mode)));
            }





            // Switching the watchdog off only shows a warning; switching it on shows nothing.
            // Returning true lets the framework store the new value in both cases.
            findPreference(getString(R.string.settings_device_watchdog_service)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (!(Boolean)newValue) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.settings_device_watchdog_service_disabled_now_title)
                            .setMessage(R.string.settings_device_watchdog_service_disabled_now_message)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                        alertDialog.show();
                    }

                    return true;
                }
            });

            // Without either ProDvx watchdog variant, the switch is disabled and the timer keeps
            // writing the same not-supported summary. On a device that reports only the SLBe
            // variant, the switch stays usable, but watchdogServiceInitiallyEnabled remains false
            // because onCreate checks only the ProDvx variant.
            if (!ManufacturerUtils.isProDvxWatchdogServiceSupported()
                && !ManufacturerUtils.isProDvxSLBeWatchdogServiceSupported()) {
                findPreference(getString(R.string.settings_device_watchdog_service)).setEnabled(false);
                findPreference(getString(R.string.settings_device_watchdog_service)).setSummary(R.string.settings_device_watchdog_service_not_supported);
            }





            // Accepts every change; the timer reads the stored value to choose between the active
            // and inactive summary.
            findPreference(getString(R.string.settings_device_disable_https_certificate_verification)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    return true;
                }
            });






            // Opens the system functions menu. That menu itself refuses with a message when
            // developer tools have disabled system functions.
            findPreference(getString(R.string.settings_device_system_functions)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    createSystemFunctionsDialog();
                    return true;
                }
            });




            // Rebooting is delegated to RebootActivity, with the on-request reason in its extras;
            // Cancel only closes the confirmation.
            Preference preferenceSettingsDeviceReboot = findPreference(getString(R.string.settings_device_reboot));
            preferenceSettingsDeviceReboot.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.confirm)
                            .setMessage(R.string.settings_device_reboot_confirm)
                            .setPositiveButton(R.string.settings_device_reboot_confirm_positive, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt(RebootActivity.INTENT_EXTRA_REASON, RebootActivity.REASON_ON_REQUEST);
                                    ContextUtils.redirect(getActivity(), RebootActivity.class, bundle);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                    alertDialog.show();

                    return true;
                }
            });

            // Some hardware cannot be rebooted
            if (!MainApplication.getDeviceWrapper().rebootPossible())
                preferenceCategorySettingsDevice.removePreference(findPreference(getString(R.string.settings_device_reboot)));



            // The watchdog note is appended to the message only when
            // watchdogServiceInitiallyEnabled is true.
            findPreference(getString(R.string.settings_device_exit)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    String alertDialogMessage = getString(R.string.settings_device_exit_message);

                    if (watchdogServiceInitiallyEnabled)
                        alertDialogMessage += "\n\n" + getString(R.string.settings_device_exit_message_extension_watchdog_enabled);

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.settings_device_exit)
                            .setMessage(alertDialogMessage)
                            .setPositiveButton(R.string.settings_device_exit_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    KioskUtils.setKioskMode(getActivity(), KioskMode.Off);
                                    // Order on confirm: kiosk mode off, then the watchdog manager
                                    // is told about the exit with the captured initial state, and
                                    // only then does the device wrapper navigate to exit.
                                    WatchdogManager.triggerExit(getActivity(), watchdogServiceInitiallyEnabled);

                                    MainApplication.getDeviceWrapper().navigateTo(getActivity(), DeviceNavigateTo.Exit);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                    alertDialog.show();

                    return true;
                }
            });





            // The server group holds the Web API URL row and its test row. The URL is kept under
            // its own shared preference key, which is written by hand below.
            addPreferencesFromResource(R.xml.settings_server);

            PreferenceCategory preferenceCategorySettingsServer = (PreferenceCategory)findPreference(getString(R.string.settings_server));

            Preference preferenceSettingsServerWebApiUrl = findPreference(getString(R.string.settings_server_web_api_url));
            // Allows the on-screen keyboard for the edit dialog in kiosk mode. Returning false
            // leaves the click unhandled, so the EditTextPreference still opens its dialog.
            preferenceSettingsServerWebApiUrl.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    KioskUtils.allowKeyboard(((EditTextPreference)preference).getDialog());
                    return false;
                }
            });
            // An invalid URL is rejected with a dialog, and returning false keeps the old value.
            preferenceSettingsServerWebApiUrl.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    try {
                        // new URL rejects text with a missing or unknown protocol, such as a bare
                        // host name, and toURI additionally rejects text that is not valid URI
                        // syntax. Either failure lands in the catch below.
                        URL url = new URL((String)newValue);
                        url.toURI();
                    } catch (Exception ex) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.settings_server_web_api_url)
                                .setMessage(R.string.settings_server_web_api_url_invalid)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        alertDialog.show();

                        // Returning false rejects the edit, so neither the preference nor the web
                        // API URL key changes.
                        return false;
                    }

                    final String url = (String)newValue;

                    // The URL is committed synchronously to the web API URL key. The timer reads
                    // that key for the summary, and setText below reads it to prefill the field
                    // when the fragment is created.
                    preference.setSummary(url);
                    ((SettingsActivity) getActivity()).sharedPreferences.edit().putString(getActivity().getString(R.string.shared_preferences_web_api_url), url).commit();

                    return true;
                }
            });
            ((EditTextPreference)preferenceSettingsServerWebApiUrl).setText(((SettingsActivity) getActivity()).sharedPreferences.getString(getActivity().getString(R.string.shared_preferences_web_api_url), ""));

            // Connection test entry point.
            findPreference(getString(R.string.settings_server_web_api_url_test)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Each test builds a fresh client and devices API and stores them in the
                    // fields before the task is created and given this fragment.
                    retrofit = RetrofitWrapper.CreateWithPlatformAuthenticationInterceptor();
                    devicesApi = retrofit.create(IApiDefinitionDevices.class);
                    new ServerWebApiTestConnectionTask(SettingsFragment.this).execute();
                    return true;
                }
            });




            // The application group: version row, optional update row and deactivation row.
            addPreferencesFromResource(R.xml.settings_application);

            PreferenceCategory preferenceCategorySettingsApplication = (PreferenceCategory)findPreference(getString(R.string.settings_application));

            // Summary combines the version and flavour information supplied by SettingsUtils.
            findPreference(getString(R.string.settings_application_version)).setSummary(getString(R.string.settings_application_version_value, SettingsUtils.versionInfo(), SettingsUtils.flavorInfo()));
            findPreference(getString(R.string.settings_application_version)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Tapping the version row unlocks developer tools. With an amount of 10, taps
                    // 1 to 4 show nothing, and taps 5 to 9 report 5, 4, 3, 2, then 1 remaining;
                    // the last uses the singular text. Tap 10 persists the flag and adds the group
                    // immediately.
                    if (developerToolsEnabled)
                        Toast.makeText(getActivity(), getString(R.string.settings_developer_tools_active_already), Toast.LENGTH_SHORT).show();
                    else {
                        developerToolsEnableClickCounter++;

                        if (developerToolsEnableClickCounter >= developerToolsEnableClickAmount) {
                            Toast.makeText(getActivity(), getString(R.string.settings_developer_tools_active_now), Toast.LENGTH_SHORT).show();
                            // The flag is committed so the next onCreate calls
                            // createDeveloperTools itself. Further taps only toast, so
                            // createDeveloperTools cannot be called twice in one fragment.
                            developerToolsEnabled = true;
                            ((SettingsActivity) getActivity()).sharedPreferences.edit().putBoolean(getActivity().getString(R.string.settings_developer_tools), true).commit();

                            createDeveloperTools();
                        }
                        else if (developerToolsEnableClickCounter >= developerToolsEnableClickAmount/2) {
                            Integer clicksLeft = developerToolsEnableClickAmount - developerToolsEnableClickCounter;

                            if (clicksLeft != 1)
                                Toast.makeText(getActivity(), getString(R.string.settings_developer_tools_active_soon_steps, clicksLeft), Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(getActivity(), getString(R.string.settings_developer_tools_active_soon_step, clicksLeft), Toast.LENGTH_SHORT).show();
                        }
                    }

                    return false;
                }
            });

            // The update row is kept only when the heartbeat offers an update whose code differs
            // from 1520 and either exceeds it or the device wrapper allows application updates.
            // For example, code 1525 is always shown, code 1510 only when
            // applicationUpdatePossible() is true, and code 1520 never.
            if (deviceHeartbeatResult != null
                    && deviceHeartbeatResult.ApplicationVersionUpdate != null
                    && deviceHeartbeatResult.ApplicationVersionUpdate.Code != 1520
                    && (deviceHeartbeatResult.ApplicationVersionUpdate.Code >= 1520
                    || MainApplication.getDeviceWrapper().applicationUpdatePossible()))
            {
                findPreference(getString(R.string.settings_application_version_update)).setSummary(getString(R.string.settings_application_version_update_value, deviceHeartbeatResult.ApplicationVersionUpdate.Name, deviceHeartbeatResult.ApplicationVersionUpdate.Code));
                findPreference(getString(R.string.settings_application_version_update)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.confirm)
                                .setMessage(R.string.settings_application_version_update_confirm)
                                .setPositiveButton(R.string.settings_application_version_update_confirm_positive, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The confirm handler parses the heartbeat again from
                                        // shared preferences instead of using the field, so it
                                        // acts on whatever result is stored at the moment of the
                                        // tap.
                                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

                                        DeviceHeartbeatResult deviceHeartbeatResult = StringUtils.fromJson(
                                                sharedPreferences.getString(getString(R.string.shared_preferences_display_heartbeat_result), null),
                                                DeviceHeartbeatResult.class);

                                        // The update details reach
                                        // ApplicationVersionUpdateActivity as an intent bundle
                                        // built from the heartbeat's ApplicationVersionUpdate.
                                        Bundle IntentExtra = ApplicationVersionUpdateIntentData.getInstance(deviceHeartbeatResult.ApplicationVersionUpdate).toIntentBundle();

                                        ContextUtils.redirect(getActivity(), ApplicationVersionUpdateActivity.class, IntentExtra);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });

                        alertDialog.show();

                        return true;
                    }
                });
            }
            else
                preferenceCategorySettingsApplication.removePreference(findPreference(getString(R.string.settings_application_version_update)));

            // Deactivation is only started from the confirmation's positive button; Cancel does
            // nothing.
            findPreference(getString(R.string.settings_application_deactivate)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.confirm)
                            .setMessage(R.string.settings_application_deactivate_confirm)
                            .setPositiveButton(R.string.settings_application_deactivate_confirm_positive, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deactivation needs both the devices API and the tenant
                                    // authentication API. Both are created on one new client
                                    // before the task starts.
                                    retrofit = RetrofitWrapper.CreateWithPlatformAuthenticationInterceptor();
                                    devicesApi = retrofit.create(IApiDefinitionDevices.class);
                                    authenticationTenantApi = retrofit.create(IApiDefinitionAuthenticationTenant.class);

                                    new ApplicationDeactivateTask(SettingsFragment.this).execute();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                    alertDialog.show();

                    return true;
                }
            });




            // The printer group exists only when the heartbeat carries a visitor printer
            // configuration. The printer dialogs below dereference VisitorConfigurationPrinter
            // without checks and are reached through this row.
            if (deviceHeartbeatResult != null && deviceHeartbeatResult.VisitorConfigurationPrinter != null) {
                addPreferencesFromResource(R.xml.settings_printer);

                PreferenceCategory preferenceCategorySettingsPrinter = (PreferenceCategory)findPreference(getString(R.string.settings_printer));

                preferenceCategorySettingsPrinter.findPreference(getString(R.string.settings_printer_configuration)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        createPrinterTypeListDialog();

                        return true;
                    }
                });
            }




            // These listeners must be set after the ones above, because they replace them. On
            // Gardatix, date/time and connection only show the not-supported dialog, and exit is
            // removed.
            if (ManufacturerUtils.isGardatix()) {
                Preference.OnPreferenceClickListener onPreferenceClickListener = new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        DialogService.Companion.openGardatixSettingNotSupportedDialog(getActivity());

                        return true;
                    }
                };

                // Overwrite to show "not supported" dialog
                findPreference(getString(R.string.settings_device_datetime)).setOnPreferenceClickListener(onPreferenceClickListener);
                findPreference(getString(R.string.settings_device_connection)).setOnPreferenceClickListener(onPreferenceClickListener);

                // No exit on Gardatix hardware
                preferenceCategorySettingsDevice.removePreference(findPreference(getString(R.string.settings_device_exit)));
            }


            // Runs last, so the developer tools group is appended after all other groups, the same
            // place it lands when unlocked by tapping.
            if (developerToolsEnabled)
                createDeveloperTools();
        }

        /**
         * Adds the developer tools group and its listeners. It is called once from onCreate when
         * the flag is stored, or once on the unlocking tap.
         */
        private void createDeveloperTools() {
            addPreferencesFromResource(R.xml.settings_developer_tools);

            // The browser row opens a chooser that stores a string key; the timer turns that key
            // back into the summary text.
            findPreference(getString(R.string.settings_developer_tools_browser)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    createBrowserModeDialog();

                    return true;
                }
            });

            // Accepts every change. The stored value is read by createSystemFunctionsDialog to
            // block the menu, and by the timer for the summary.
            findPreference(getString(R.string.settings_developer_tools_disable_system_functions)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    return true;
                }
            });
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // inflate and initialize layout
            View view = super.onCreateView(inflater, container, savedInstanceState);
            if (view != null) {
                // padding between the list and its window borders
                ListView list = view.findViewById(android.R.id.list);
                if (list != null) {
                    // Adds 10 pixels of padding around the standard preference list. When there is
                    // no view or no list, the view is returned unchanged.
                    list.setPadding(10,10,10,10);
                }
            }
            return view;
        }

        @Override
        public void onResume() {
            super.onResume();

            // Kiosk mode is switched off while this fragment is resumed.
            KioskUtils.setKioskMode(getActivity(), KioskMode.Off);

            // Periodically refresh the preference summaries
            timer = new Timer();
            // The task runs immediately and then every 1000 ms on the timer's own thread. The body
            // is posted to the UI thread because preference views may only be changed there.
            timer.schedule(new TimerTask() {
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Summaries are recomputed from shared preferences and device state on
                            // each tick. Changes made by dialogs, tasks or system screens
                            // therefore show up within about a second.
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());


                            /********************
                             * Device
                             ********************/

                            findPreference(getString(R.string.settings_device_connection)).setSummary(NetworkUtils.getConnectionText(getActivity()));
                            // Connection and date/time summaries reflect live device state, not
                            // stored values.
                            findPreference(getString(R.string.settings_device_datetime)).setSummary(DateTimeUtils.getDateTimeWithTimeZone(getActivity()));

                            boolean adminModeEnabled = sharedPreferences.getBoolean(getString(R.string.settings_device_admin_mode), false);
                            // The admin mode row may have been removed in onCreate, hence the null
                            // check.
                            Preference preferenceSettingsDeviceAdminMode = findPreference(getString(R.string.settings_device_admin_mode));
                            if (preferenceSettingsDeviceAdminMode != null)
                                preferenceSettingsDeviceAdminMode.setSummary(adminModeEnabled ? R.string.enabled : R.string.disabled);




                            // The watchdog switch is always present, because only its enabled
                            // state and summary depend on hardware support.
                            SwitchPreference switchPreferenceSettingsDeviceWatchdogService = (SwitchPreference)findPreference(getString(R.string.settings_device_watchdog_service));
                            if (!ManufacturerUtils.isProDvxWatchdogServiceSupported()
                                && !ManufacturerUtils.isProDvxSLBeWatchdogServiceSupported()) {
                                switchPreferenceSettingsDeviceWatchdogService.setSummary(R.string.settings_device_watchdog_service_not_supported);
                            }
                            else {
                                boolean watchdogServiceEnabled = sharedPreferences.getBoolean(getString(R.string.settings_device_watchdog_service), true);

                                // Syncs the switch only towards on. A stored true checks an
                                // unchecked switch, but a stored false never unchecks it. The
                                // default true matches onCreate.
                                if (watchdogServiceEnabled && !switchPreferenceSettingsDeviceWatchdogService.isChecked())
                                    switchPreferenceSettingsDeviceWatchdogService.setChecked(true);

                                if (watchdogServiceEnabled)
                                    switchPreferenceSettingsDeviceWatchdogService.setSummary(R.string.settings_device_watchdog_service_enabled);
                                else
                                    switchPreferenceSettingsDeviceWatchdogService.setSummary(R.string.settings_device_watchdog_service_disabled);
                            }



                            boolean disableHttpsCertificateVerification = sharedPreferences.getBoolean(getString(R.string.settings_device_disable_https_certificate_verification), false);
                            findPreference(getString(R.string.settings_device_disable_https_certificate_verification)).setSummary(disableHttpsCertificateVerification ? R.string.settings_device_disable_https_certificate_verification_active : R.string.settings_device_disable_https_certificate_verification_inactive);


                            // Re-read each tick from the separate web API URL key, so a value
                            // committed by the change listener shows here.
                            findPreference(getString(R.string.settings_server_web_api_url)).setSummary(((SettingsActivity) getActivity()).sharedPreferences.getString(getActivity().getString(R.string.shared_preferences_web_api_url), ""));



                            // Same condition as the one that added the printer group in onCreate,
                            // so the category lookup below finds it.
                            if (deviceHeartbeatResult != null && deviceHeartbeatResult.VisitorConfigurationPrinter != null) {
                                PreferenceCategory preferenceCategorySettingsPrinter = (PreferenceCategory)findPreference(getString(R.string.settings_printer));

                                String summary = getString(R.string.settings_printer_configuration_summary_no_printer);

                                HardwareDevicePrinterType hardwarePrinterType = HardwareDevicePrinterType.fromInteger(deviceHeartbeatResult.VisitorConfigurationPrinter.HardwarePrinterType);

                                // If both the badge service and the hardware printer are enabled
                                // and the type is defined, the combined text is shown. If both are
                                // enabled but the type is NotDefined, the badge-only text with IP
                                // address and printer name is shown. If only the hardware printer
                                // is enabled with NotDefined, the no-printer text is kept.
                                if  (deviceHeartbeatResult.VisitorConfigurationPrinter.BadgePrintingServiceEnabled
                                     && deviceHeartbeatResult.VisitorConfigurationPrinter.HardwarePrinterEnabled
                                     && hardwarePrinterType != HardwareDevicePrinterType.NotDefined) {

                                    summary = getString(R.string.settings_printer_configuration_summary_badge_printing_service_and_hardware_printer);
                                }
                                else if (deviceHeartbeatResult.VisitorConfigurationPrinter.BadgePrintingServiceEnabled) {
                                    summary = getString(
                                            R.string.settings_printer_configuration_summary_badge_printing_service,
                                            deviceHeartbeatResult.VisitorConfigurationPrinter.BadgePrintingServiceIpAddress,
                                            deviceHeartbeatResult.VisitorConfigurationPrinter.BadgePrintingServicePrinterName);
                                }
                                else if (deviceHeartbeatResult.VisitorConfigurationPrinter.HardwarePrinterEnabled) {
                                    switch (hardwarePrinterType) {
                                        case Brother_QL820NWB_Network:
                                            summary = getString(
                                                    R.string.settings_printer_configuration_summary_brother_ql820nwb_network,
                                                    deviceHeartbeatResult.VisitorConfigurationPrinter.BrotherQL820NWBNetworkIpAddress);
                                            break;
                                        case Brother_QL820NWB_Bluetooth:
                                            summary = getString(
                                                     R.string.settings_printer_configuration_summary_brother_ql820nwb_bluetooth,
                                                     deviceHeartbeatResult.VisitorConfigurationPrinter.BrotherQL820NWBBluetoothName,
                                                     deviceHeartbeatResult.VisitorConfigurationPrinter.BrotherQL820NWBBluetoothMacAddress);
                                            break;
                                        case NotDefined:
                                            break;
                                    }
                                }

                                preferenceCategorySettingsPrinter.findPreference(getString(R.string.settings_printer_configuration)).setSummary(summary);
                            }




                            // The developer tools group exists only after createDeveloperTools, so
                            // when it is missing its rows are skipped.
                            PreferenceCategory preferenceCategorySettingsDeveleperTools = (PreferenceCategory)findPreference(getString(R.string.settings_developer_tools));
                            if (preferenceCategorySettingsDeveleperTools != null) {
                                String browserText = sharedPreferences.getString(getString(R.string.settings_developer_tools_browser), "default");

                                String browserCurrentText = getString(R.string.settings_developer_tools_browser_default);

                                // The stored value "default", or any unknown value, shows the
                                // default text. The three keys must match those written by
                                // createBrowserModeDialog.
                                switch (browserText) {
                                    case "default":
                                    default:
                                        browserCurrentText = getString(R.string.settings_developer_tools_browser_default);
                                        break;
                                    case "geckoview":
                                        browserCurrentText = getString(R.string.settings_developer_tools_browser_geckoview);
                                        break;
                                    case "webview":
                                        browserCurrentText = getString(R.string.settings_developer_tools_browser_webview);
                                        break;
                                }
                                findPreference(getString(R.string.settings_developer_tools_browser)).setSummary(browserCurrentText);

                                boolean disableSystemFunctions = sharedPreferences.getBoolean(getString(R.string.settings_developer_tools_disable_system_functions), false);
                                findPreference(getString(R.string.settings_developer_tools_disable_system_functions)).setSummary(disableSystemFunctions ? R.string.settings_developer_tools_disable_system_functions_active : R.string.settings_developer_tools_disable_system_functions_inactive);
                            }
                        }
                    });
                }
            }, 0,1000);
        }

        @Override
        public void onPause() {
            super.onPause();
            // Stops the refresh timer. onResume creates a new one, because a cancelled
            // java.util.Timer cannot be scheduled again.
            timer.cancel();
        }

        public void createBrowserModeDialog() {
            ArrayList<String> items = new ArrayList<>();
            items.add(getString(R.string.settings_developer_tools_browser_default));
            items.add(getString(R.string.settings_developer_tools_browser_geckoview));
            items.add(getString(R.string.settings_developer_tools_browser_webview));

            // arraylist to list[]
            CharSequence[] listItems = items.toArray(new CharSequence[0]);


            AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.settings_developer_tools_browser)
                    .setItems(listItems, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int position) {

                            // Maps position to the stored key: 0 default, 1 geckoview, 2 webview.
                            // The order must match the items above, and the keys must match the
                            // timer's switch.
                            String browser = "default"; // 0
                            switch (position) {
                                case 1:
                                    browser = "geckoview";
                                    break;
                                case 2:
                                    browser = "webview";
                                    break;
                            }

                            ((SettingsActivity) getActivity()).sharedPreferences.edit().putString(getActivity().getString(R.string.settings_developer_tools_browser), browser).commit();
                        }
                    })
                    .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            mBuilder.show();
        }

        /**
         * Entry to the system functions menu; the submenus' Back buttons and the screen test
         * return here.
         */
        public void createSystemFunctionsDialog() {
            SharedPreferences sharedPreferences = ((SettingsActivity) getActivity()).sharedPreferences;
            boolean disableSystemFunctions = sharedPreferences.getBoolean(getString(R.string.settings_developer_tools_disable_system_functions), false);

            // When developer tools have disabled system functions, only a message with Cancel is
            // shown.
            if (disableSystemFunctions)
                new AlertDialog.Builder(getActivity()).
                        setMessage(R.string.settings_device_system_functions_disabled).
                        setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).
                        show();
            else {
                // The labels also serve as dispatch keys: the tap handler compares the tapped text
                // against them, so they must be distinct strings.
                final String systemFunctionVolumeControl      = getString(R.string.settings_device_system_functions_volume_control);
                final String systemFunctionScreenRotation    = getString(R.string.settings_device_screen_rotation);
                final String systemFunctionLedControl         = getString(R.string.settings_device_system_functions_led_control);
                final String systemFunctionScreenControl      = getString(R.string.settings_device_system_functions_screen_on_off);
                final String systemFunctionKioskControl       = getString(R.string.settings_device_system_functions_kiosk_mode);
                final String systemFunctionWatchdog           = getString(R.string.settings_device_system_functions_watch_dog);

                // Volume is always offered. Each other entry is added only when the device wrapper
                // or manufacturer check reports support, and the insertion order becomes the menu
                // order.
                final ArrayList<String> systemFunctions = new ArrayList<>();
                systemFunctions.add(systemFunctionVolumeControl);

                if (MainApplication.getDeviceWrapper().ledControlPossible())
                    systemFunctions.add(systemFunctionLedControl);

                ScreenControlMode screenControlMode = MainApplication.getDeviceWrapper().screenControlPossible();
                // Both supported screen control modes, with or without a wake lock, enable the
                // screen on/off test.
                if (screenControlMode == ScreenControlMode.Supported || screenControlMode == ScreenControlMode.SupportedButWakeLockNeeded)
                    systemFunctions.add(systemFunctionScreenControl);

                if (MainApplication.getDeviceWrapper().kioskControlPossible())
                    systemFunctions.add(systemFunctionKioskControl);

                if (ManufacturerUtils.isProDvxWatchdogServiceSupported())
                    systemFunctions.add(systemFunctionWatchdog);

                if (ManufacturerUtils.isSony())
                    systemFunctions.add(systemFunctionScreenRotation);

                if (systemFunctions.size() > 0)
                    new AlertDialog.Builder(getActivity()).
                            setTitle(R.string.settings_device_system_functions).
                            setItems((CharSequence[])systemFunctions.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The index refers to the same list the items were built from,
                                    // so the position and the label always agree.
                                    String systemFunction = systemFunctions.get(which);

                                    if (systemFunction.equals(systemFunctionVolumeControl))
                                        createSystemFunctionsDialogVolumeControl();
                                    else if (systemFunction.equals(systemFunctionLedControl))
                                        createSystemFunctionsDialogLedControl();
                                    else if (systemFunction.equals(systemFunctionScreenControl))
                                        createSystemFunctionsDialogScreenControl();
                                    else if (systemFunction.equals(systemFunctionKioskControl))
                                        createSystemFunctionsDialogKioskControl();
                                    else if (systemFunction.equals(systemFunctionWatchdog))
                                        createSystemFunctionsDialogWatchdog();
                                    else if (systemFunction.equals(systemFunctionScreenRotation))
                                        createSystemFunctionsDialogScreenRotation();
                                }
                            }).
                            setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).
                            show();
                else
                    new AlertDialog.Builder(getActivity()).
                            setMessage(R.string.settings_device_system_functions_not_available).
                            setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).
                            show();
            }
        }

        /**
         * Builds eleven entries from 0 % to 100 % in steps of 10.
         */
        public void createSystemFunctionsDialogVolumeControl() {
            ArrayList<String> items = new ArrayList<>();
            for (int i = 0; i <= 10; i++)
                items.add(i*10 + " %");

            // ArrayList to list[]
            CharSequence[] listItems = items.toArray(new CharSequence[0]);

            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.settings_device_system_functions_volume_control)
                    .setItems(listItems, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Position maps to a level by times ten, so tapping the eighth entry
                            // (position 7) sets level 70.
                            MainApplication.getDeviceWrapper().volumeLevel(which*10);

                            // The dialog reopens after each choice so several levels can be tried
                            // in a row; Back returns to the system functions menu.
                            createSystemFunctionsDialogVolumeControl();
                        }
                    })
                    .setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            createSystemFunctionsDialog();
                        }
                    })
                    .show();
        }

        /**
         * LED menu that reopens after every choice, with Back returning to the system functions
         * menu.
         */
        public void createSystemFunctionsDialogLedControl() {
            // string array
            CharSequence[] listItems = new CharSequence[] {
                    getString(R.string.settings_device_system_functions_led_control_off),
                    getString(R.string.settings_device_system_functions_led_control_green),
                    getString(R.string.settings_device_system_functions_led_control_red),
                    getString(R.string.settings_device_system_functions_led_control_orange),
                    getString(R.string.settings_device_system_functions_led_control_stress_test) };

            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.settings_device_system_functions_led_control)
                    .setItems(listItems, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Positions 0 to 3 set one colour directly, and 4 starts the
                            // asynchronous stress test. Because the dialog reopens, tapping 4
                            // again starts a second sequence alongside the first.
                            switch (which) {
                                case 0:
                                    MainApplication.getDeviceWrapper().ledControl(LedMode.Off);
                                    break;
                                case 1:
                                    MainApplication.getDeviceWrapper().ledControl(LedMode.Green);
                                    break;
                                case 2:
                                    MainApplication.getDeviceWrapper().ledControl(LedMode.Red);
                                    break;
                                case 3:
                                    MainApplication.getDeviceWrapper().ledControl(LedMode.Orange);
                                    break;
                                case 4:
                                    stressTestLedLoop(0, false);
                                    break;
                            }

                            createSystemFunctionsDialogLedControl();
                        }
                    }).
                    setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            createSystemFunctionsDialog();
                        }
                    }).
                    show();
        }

        // After the first quarter of the sequence the LED changes faster
        private void stressTestLedLoop(final Integer index, final Boolean shortDelay) {
            // Each step posts the next with a delay chosen from the previous index. Steps 0 to 21
            // wait 600 ms and steps 22 to 79 wait 300 ms, and the LED is switched off 300 ms after
            // the last colour: 22×600 + 58×300 + 300 = 30 900 ms for the 80-entry list.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainApplication.getDeviceWrapper().ledControl(stressTestLedModes.get(index));

                    // Chaining through postDelayed, instead of a loop with sleeps, keeps the UI
                    // thread free between steps.
                    if (index < stressTestLedModes.size()-1)
                        stressTestLedLoop(index+1, index > stressTestLedModes.size()/4);
                    else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MainApplication.getDeviceWrapper().ledControl(LedMode.Off);
                            }
                        }, 300);
                    }
                }
            }, shortDelay ? 300 : 600);
        }

        /**
         * Screen test with a confirmation; Cancel goes straight back to the system functions menu.
         */
        public void createSystemFunctionsDialogScreenControl() {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.settings_device_system_functions_screen_on_off)
                    .setMessage(R.string.settings_device_system_functions_screen_on_off_confirm)
                    .setPositiveButton(R.string.settings_device_system_functions_screen_on_off_confirm_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // After confirming, it waits 500 ms and turns the screen off. 5000 ms
                            // later it turns the screen on and reopens the system functions menu.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MainApplication.getDeviceWrapper().screenControl(ScreenMode.Off);

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            MainApplication.getDeviceWrapper().screenControl(ScreenMode.On);

                                            createSystemFunctionsDialog();
                                        }
                                    }, 5000);
                                }
                            }, 500);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            createSystemFunctionsDialog();
                        }
                    });

            alertDialog.show();
        }

        /**
         * Kiosk menu that reopens after each choice, so kiosk mode can be toggled repeatedly.
         */
        public void createSystemFunctionsDialogKioskControl() {
            // string array
            CharSequence[] listItems = new CharSequence[]{
                    getString(R.string.settings_device_system_functions_kiosk_mode_on),
                    getString(R.string.settings_device_system_functions_kiosk_mode_off)};

            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.settings_device_system_functions_kiosk_mode)
                    .setItems(listItems, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Position 0 turns kiosk mode on and 1 turns it off, through the
                            // device wrapper instead of KioskUtils.
                            switch (which) {
                                case 0:
                                    MainApplication.getDeviceWrapper().kioskControl(KioskMode.On);
                                    break;
                                case 1:
                                    MainApplication.getDeviceWrapper().kioskControl(KioskMode.Off);
                                    break;
                            }

                            createSystemFunctionsDialogKioskControl();
                        }
                    }).
                    setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            createSystemFunctionsDialog();
                        }
                    }).
                    show();
        }

        public void createSystemFunctionsDialogWatchdog() {
            // The watchdog is stopped as soon as this entry is picked, before the message appears.
            // The dialog has no buttons and does not lead back to the menu.
            WatchdogManager.triggerStop(getActivity());

            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.settings_device_system_functions_watch_dog)
                    .setMessage(R.string.settings_device_system_functions_watch_dog_message)
                    .show();
        }

        public void createSystemFunctionsDialogScreenRotation() {
            String[] screenRotationOptions = SettingsUtils.getScreenRotationOptions(getActivity());
            int screenRotationOptionPosition = SettingsUtils.getScreenRotation(getActivity());

            // The current rotation is preselected. Choosing one saves it through SettingsUtils and
            // closes the dialog without returning to the menu, while Back reopens the menu.
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.settings_device_screen_rotation)
                    .setSingleChoiceItems(screenRotationOptions, screenRotationOptionPosition, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int position) {
                            SettingsUtils.setScreenRotation(getActivity(), position);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            createSystemFunctionsDialog();
                        }
                    })
                    .show();
        }

        /**
         * Requires VisitorConfigurationPrinter to be non-null, as it is whenever the printer row
         * exists. The configured flags only decorate the labels; the tap handler asks the
         * configuration again.
         */
        public void createPrinterTypeListDialog()
        {
            final boolean badgePrintingConfigured = deviceHeartbeatResult.VisitorConfigurationPrinter.badgePrintingConfigured();
            final boolean brotherPrintingConfigured = deviceHeartbeatResult.VisitorConfigurationPrinter.brotherPrintingConfigured();


            CharSequence[] listItems = new CharSequence[] {
                    getString(R.string.settings_printer_change_connection_mode_badge_print_service) + (badgePrintingConfigured ? " (configured)" : ""),
                    getString(R.string.settings_printer_change_connection_mode_brother_printer) + (brotherPrintingConfigured ? " (configured)" : "")};

            // Not cancelable, so it only closes through Close or an item.
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.settings_printer_configuration))
                    .setCancelable(false)
                    .setPositiveButton(R.string.close, (DialogInterface.OnClickListener) (dialog, position) -> { })
                    .setItems(listItems, (dialog, position) -> {
                        // A configured mode opens its details dialog; an unconfigured mode goes
                        // straight to the matching change dialog.
                        switch (position) {
                            case 0:
                                if (deviceHeartbeatResult.VisitorConfigurationPrinter.badgePrintingConfigured()) {
                                    createPrinterConfigurationDialog(PrinterSettingMode.BadgePrintingService);
                                }
                                else {
                                    createPrinterConfigurationChangeBadgePrintingServiceDialog();
                                }

                                break;
                            case 1:
                                if (deviceHeartbeatResult.VisitorConfigurationPrinter.brotherPrintingConfigured()) {
                                    createPrinterConfigurationDialog(PrinterSettingMode.HardwarePrinter);
                                }
                                else {
                                    createPrinterConfigurationChangeBrotherPrinterDialog();
                                }

                                break;
                        }
                        })
                    .show();
        }

        /**
         * Shows the current settings for one mode, with Close, Clear and, when possible, Test.
         */
        public void createPrinterConfigurationDialog(PrinterSettingMode mode)
        {
            String configurationText = "";
            // testingEnabled turns on the Test button only when every field the mode needs is
            // non-empty. NotDefined hardware shows the no-printer text and never enables testing.
            Boolean testingEnabled = false;

            switch (mode) {
                case BadgePrintingService:
                    configurationText += getString(R.string.settings_printer_configuration_dialog_badge_printing_service,
                        deviceHeartbeatResult.VisitorConfigurationPrinter.BadgePrintingServiceIpAddress,
                        deviceHeartbeatResult.VisitorConfigurationPrinter.BadgePrintingServicePrinterName);

                    // For example, an IP address with an empty printer name yields false, so no
                    // Test button appears.
                    testingEnabled = !(deviceHeartbeatResult.VisitorConfigurationPrinter.BadgePrintingServiceIpAddress == null
                                     || deviceHeartbeatResult.VisitorConfigurationPrinter.BadgePrintingServiceIpAddress.equals("")
                                     || deviceHeartbeatResult.VisitorConfigurationPrinter.BadgePrintingServicePrinterName == null
                                     || deviceHeartbeatResult.VisitorConfigurationPrinter.BadgePrintingServicePrinterName.equals(""));

                    break;
                case HardwarePrinter:
                    HardwareDevicePrinterType hardwarePrinterType = HardwareDevicePrinterType.fromInteger(deviceHeartbeatResult.VisitorConfigurationPrinter.HardwarePrinterType);

                    switch (hardwarePrinterType) {
                        case Brother_QL820NWB_Network:
                            configurationText += getString(R.string.settings_printer_configuration_dialog_brother_ql820nwb_network,
                                DevicePrinterBrotherQL820NWBLabel.getText(getActivity(), deviceHeartbeatResult.VisitorConfigurationPrinter.BrotherQL820NWBLabel),
                                DevicePrinterBrotherQL820NWBOrientation.getText(getActivity(), deviceHeartbeatResult.VisitorConfigurationPrinter.BrotherQL820NWBOrientation),
                                deviceHeartbeatResult.VisitorConfigurationPrinter.BrotherQL820NWBNetworkIpAddress);

                            testingEnabled = !(deviceHeartbeatResult.VisitorConfigurationPrinter.BrotherQL820NWBNetworkIpAddress == null
                                              || deviceHeartbeatResult.VisitorConfigurationPrinter.BrotherQL820NWBNetworkIpAddress.equals(""));

                            break;
                        case Brother_QL820NWB_Bluetooth:
                            configurationText += getString(R.string.settings_printer_configuration_dialog_brother_ql820nwb_bluetooth,
                                DevicePrinterBrotherQL820NWBLabel.getText(getActivity(), deviceHeartbeatResult.VisitorConfigurationPrinter.BrotherQL820NWBLabel),
                                DevicePrinterBrotherQL820NWBOrientation.getText(getActivity(), deviceHeartbeatResult.VisitorConfigurationPrinter.BrotherQL820NWBOrientation),
                                deviceHeartbeatResult.VisitorConfigurationPrinter.BrotherQL820NWBBluetoothName,
                                deviceHeartbeatResult.VisitorConfigurationPrinter.BrotherQL820NWBBluetoothMacAddress);

                            testingEnabled = !(deviceHeartbeatResult.VisitorConfigurationPrinter.BrotherQL820NWBBluetoothName == null
                                          || deviceHeartbeatResult.VisitorConfigurationPrinter.BrotherQL820NWBBluetoothName.equals("")
                                          || deviceHeartbeatResult.VisitorConfigurationPrinter.BrotherQL820NWBBluetoothMacAddress == null
                                          || deviceHeartbeatResult.VisitorConfigurationPrinter.BrotherQL820NWBBluetoothMacAddress.equals(""));

                            break;
                        case NotDefined:
                            configurationText += getString(R.string.settings_printer_configuration_dialog_no_printer);

                            break;
                    }

                    break;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(SettingsFragment.this.getActivity())
                    .setTitle(getString(R.string.settings_printer_configuration))
                    .setMessage(configurationText)
                    .setCancelable(false)
                    .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setNeutralButton(R.string.settings_printer_configuration_button_clear, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clear copies the current configuration and switches off only the
                            // shown mode; for hardware, the type is also reset to NotDefined. The
                            // copy is then saved like any other change.
                            DeviceModifyVisitorConfigurationPrinter visitorConfigurationPrinter = new DeviceModifyVisitorConfigurationPrinter(deviceHeartbeatResult.VisitorConfigurationPrinter);

                            switch (mode) {
                                case BadgePrintingService:
                                    visitorConfigurationPrinter.TypeBadgePrintingServiceEnabled = false;
                                    break;
                                case HardwarePrinter:
                                    visitorConfigurationPrinter.TypeHardwarePrinterEnabled = false;
                                    visitorConfigurationPrinter.TypeHardwarePrinter = HardwareDevicePrinterType.NotDefined;
                                    break;
                            }

                            saveVisitorConfigurationPrinter(visitorConfigurationPrinter);
                        }
                    });

            if (testingEnabled) {
                builder.setNegativeButton(R.string.settings_printer_configuration_button_test, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    // Hardware tests first check that the Brother print library is supported on
                    // this device; badge tests go straight to the task.
                    if (mode == PrinterSettingMode.HardwarePrinter && !ManufacturerUtils.isBrotherPrintLibrarySupported(getActivity())) {
                        DialogService.Companion.openBrotherPrintLibraryNotSupportedDialog(getActivity());
                    }
                    else {
                        new VisitorConfigurationPrinterTestPrintTask(SettingsFragment.this, mode).execute();
                    }
                }
            });
            }

            builder.show();
        }

        /**
         * Chooser for the Brother connection type.
         */
        public void createPrinterConfigurationChangeBrotherPrinterDialog() {
            CharSequence[] printerModes = new CharSequence[] {
                    getString(R.string.settings_printer_change_connection_mode_brother_ql820nwb_network),
                    getString(R.string.settings_printer_change_connection_mode_brother_ql820nwb_bluetooth) };

            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.settings_printer_change))
                    .setCancelable(false)
                    .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setItems(printerModes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int position) {
                            // Position 0 leads to the network address dialog and 1 to the
                            // Bluetooth device list. Both continue into the label and orientation
                            // dialogs.
                            switch (position) {
                                case 0:
                                    createPrinterConfigurationChangeNetworkDialog();
                                    break;
                                case 1:
                                    createPrinterConfigurationChangeBluetoothDialog();
                                    break;
                            }
                        }
                    })
                    .show();
        }

        /**
         * Form for the badge printing service, built on an inflated layout.
         */
        public void createPrinterConfigurationChangeBadgePrintingServiceDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingsFragment.this.getActivity())
                    .setCancelable(false)
                    .setTitle(getString(R.string.settings_printer_change_badge_print_service))
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            // The form is prefilled with the heartbeat's current IP address and API key.
            View view = layoutInflater .inflate(R.layout.activity_settings_printer_change_connection_mode_badge_print_service, null);
            final EditText ipAddress = view.findViewById(R.id.settings_printer_change_connection_mode_badge_print_service_ip_address);
            ipAddress.setText(deviceHeartbeatResult.VisitorConfigurationPrinter.BadgePrintingServiceIpAddress);
            final EditText apiKey = view.findViewById(R.id.settings_printer_change_connection_mode_badge_print_service_api_key);
            apiKey.setText(deviceHeartbeatResult.VisitorConfigurationPrinter.BadgePrintingServiceApiKey);
            builder.setView(view);

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DeviceModifyVisitorConfigurationPrinter visitorConfigurationPrinter = new DeviceModifyVisitorConfigurationPrinter(deviceHeartbeatResult.VisitorConfigurationPrinter);
                    visitorConfigurationPrinter.TypeBadgePrintingServiceEnabled = true;
                    // The typed address is passed to NetworkUtils.fixIpAddress with "4010" as its
                    // second argument; the Brother network dialog passes null there instead.
                    visitorConfigurationPrinter.TypeBadgePrintingServiceIpAddress = NetworkUtils.fixIpAddress(ipAddress.getText().toString(), "4010");
                    visitorConfigurationPrinter.TypeBadgePrintingServiceApiKey = apiKey.getText().toString();
                    // Unlike the Brother flows, this change skips label and orientation and starts
                    // its own task, not saveVisitorConfigurationPrinter.
                    new VisitorConfigurationPrinterBadgePrinterServiceTask(SettingsFragment.this, visitorConfigurationPrinter).execute();
                }
            });

            // The keyboard is allowed on the shown dialog so the fields can be typed in kiosk
            // mode.
            KioskUtils.allowKeyboard(builder.show());
        }

        public void createPrinterConfigurationChangeNetworkDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingsFragment.this.getActivity())
                    .setCancelable(false)
                    .setTitle(getString(R.string.settings_printer_change_local_network))
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            final View view = layoutInflater.inflate(R.layout.activity_settings_printer_change_connection_mode_local_network, null);
            final EditText ipAddress = view.findViewById(R.id.settings_printer_change_connection_mode_local_network_ip_address);
            // Prefilled with the Brother network address from the heartbeat.
            ipAddress.setText(deviceHeartbeatResult.VisitorConfigurationPrinter.BrotherQL820NWBNetworkIpAddress);
            builder.setView(view);

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DeviceModifyVisitorConfigurationPrinter visitorConfigurationPrinter = new DeviceModifyVisitorConfigurationPrinter(deviceHeartbeatResult.VisitorConfigurationPrinter);
                    visitorConfigurationPrinter.TypeHardwarePrinterEnabled = true;
                    visitorConfigurationPrinter.TypeHardwarePrinter = HardwareDevicePrinterType.Brother_QL820NWB_Network;
                    // The address is normalised with a null second argument, and the type switches
                    // to the network variant.
                    visitorConfigurationPrinter.TypeBrotherQL820NWBNetworkIpAddress = NetworkUtils.fixIpAddress(ipAddress.getText().toString(), null);

                    // The existing label and orientation are carried into the copy so the next two
                    // dialogs can mark them as selected and offer Skip.
                    if (deviceHeartbeatResult.VisitorConfigurationPrinter != null) {
                        visitorConfigurationPrinter.TypeBrotherQL820NWBLabel = DevicePrinterBrotherQL820NWBLabel.fromInteger(deviceHeartbeatResult.VisitorConfigurationPrinter.BrotherQL820NWBLabel);
                        visitorConfigurationPrinter.TypeBrotherQL820NWBOrientation = DevicePrinterBrotherQL820NWBOrientation.fromInteger(deviceHeartbeatResult.VisitorConfigurationPrinter.BrotherQL820NWBOrientation);
                    }

                    visitorConfigurationPrinterBrotherQL820NWBLabel(visitorConfigurationPrinter);
                }
            });

            KioskUtils.allowKeyboard(builder.show());
        }

        public void createPrinterConfigurationChangeBluetoothDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingsFragment.this.getActivity())
                    .setCancelable(false)
                    .setTitle(getString(R.string.settings_printer_change_bluetooth));

            // The adapter is null on devices without Bluetooth, and both that case and a disabled
            // adapter take the power-off branch below.
            final BluetoothAdapter bluetoothAdapter = ((BluetoothManager)getActivity().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                boolean permissionsGranted = true;

                // From Android 12 (API 31), listing and connecting to devices need the SCAN and
                // CONNECT runtime permissions. Missing ones are requested asynchronously with
                // request code 1, and this dialog shows the no-devices message until Refresh
                // rebuilds it. Older versions skip the request and list devices directly.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    int initialPermissionForScan = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH_SCAN);
                    int initialPermissionForConnect = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH_CONNECT);
                    List<String> requests = new ArrayList<>();

                    if (initialPermissionForScan != PackageManager.PERMISSION_GRANTED) {
                        permissionsGranted = false;
                        requests.add(Manifest.permission.BLUETOOTH_SCAN);
                    }

                    if (initialPermissionForConnect != PackageManager.PERMISSION_GRANTED) {
                        permissionsGranted = false;
                        requests.add(Manifest.permission.BLUETOOTH_CONNECT);
                    }

                    if (!requests.isEmpty()) {
                        String[] permissionsToRequest = requests.toArray(new String[0]);
                        ActivityCompat.requestPermissions(getActivity(), permissionsToRequest, 1);
                    }
                }

                // Buttons: neutral leaves kiosk mode and opens the Bluetooth pairing settings,
                // negative rebuilds this dialog, and positive cancels.
                builder.setNeutralButton(R.string.settings_printer_change_bluetooth_pair, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        KioskUtils.setKioskMode(getActivity(), KioskMode.Off);

                        MainApplication.getDeviceWrapper().navigateTo(getActivity(), DeviceNavigateTo.SettingsBluetooth);
                    }
                });

                builder.setNegativeButton(R.string.settings_printer_change_bluetooth_refresh, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        createPrinterConfigurationChangeBluetoothDialog();
                    }
                });
                builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                if (permissionsGranted) {
                    // The bonded (already paired) set is copied into a list so the tapped index
                    // maps back to the device whose name was shown at that position.
                    final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>(bluetoothAdapter.getBondedDevices());

                    if (!devices.isEmpty()) {
                        // Lists.transform returns a lazy view; toArray reads each device name once
                        // to build the items.
                        List<CharSequence> deviceNames = Lists.transform(devices, new Function<BluetoothDevice, CharSequence>() {
                            @Override
                            public CharSequence apply(BluetoothDevice device) {
                                return device.getName();
                            }
                        });

                        builder.setItems(deviceNames.toArray(new CharSequence[devices.size()]), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BluetoothDevice bluetoothDevice = devices.get(which);

                                DeviceModifyVisitorConfigurationPrinter visitorConfigurationPrinter = new DeviceModifyVisitorConfigurationPrinter(deviceHeartbeatResult.VisitorConfigurationPrinter);
                                visitorConfigurationPrinter.TypeHardwarePrinterEnabled = true;
                                visitorConfigurationPrinter.TypeHardwarePrinter = HardwareDevicePrinterType.Brother_QL820NWB_Bluetooth;
                                // Name and address come from the chosen paired device, and the
                                // type switches to the Bluetooth variant.
                                visitorConfigurationPrinter.TypeBrotherQL820NWBBluetoothName = bluetoothDevice.getName();
                                visitorConfigurationPrinter.TypeBrotherQL820NWBBluetoothMacAddress = bluetoothDevice.getAddress();

                                if (deviceHeartbeatResult.VisitorConfigurationPrinter != null) {
                                    visitorConfigurationPrinter.TypeBrotherQL820NWBLabel = DevicePrinterBrotherQL820NWBLabel.fromInteger(deviceHeartbeatResult.VisitorConfigurationPrinter.BrotherQL820NWBLabel);
                                    visitorConfigurationPrinter.TypeBrotherQL820NWBOrientation = DevicePrinterBrotherQL820NWBOrientation.fromInteger(deviceHeartbeatResult.VisitorConfigurationPrinter.BrotherQL820NWBOrientation);
                                }

                                visitorConfigurationPrinterBrotherQL820NWBLabel(visitorConfigurationPrinter);
                            }
                        });
                    } else
                        builder.setMessage(R.string.settings_printer_change_bluetooth_no_devices_found);
                } else {
                    builder.setMessage(R.string.settings_printer_change_bluetooth_no_devices_found);
                }
            }
            else {
                // With Bluetooth off or missing, the only paths are general device settings, to
                // switch it on, or Cancel.
                builder.setMessage(R.string.settings_printer_change_bluetooth_power_mode_off);

                builder.setPositiveButton(R.string.settings_printer_change_bluetooth_power_mode_turn_on, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        KioskUtils.setKioskMode(getActivity(), KioskMode.Off);

                        MainApplication.getDeviceWrapper().navigateTo(getActivity(), DeviceNavigateTo.Settings);
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }

            builder.show();
        }

        /**
         * Label step of the Brother flow; every choice or Skip continues to the orientation step.
         */
        public void visitorConfigurationPrinterBrotherQL820NWBLabel(final DeviceModifyVisitorConfigurationPrinter visitorConfigurationPrinter) {
            CharSequence[] printerLabels = new CharSequence[] {
                    DevicePrinterBrotherQL820NWBLabel.getText(getActivity(), DevicePrinterBrotherQL820NWBLabel.DK_N55224),
                    DevicePrinterBrotherQL820NWBLabel.getText(getActivity(), DevicePrinterBrotherQL820NWBLabel.DK_22251),
                    DevicePrinterBrotherQL820NWBLabel.getText(getActivity(), DevicePrinterBrotherQL820NWBLabel.DK_44205),
                    DevicePrinterBrotherQL820NWBLabel.getText(getActivity(), DevicePrinterBrotherQL820NWBLabel.DK_11234)};

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setCancelable(false)
                    .setTitle(getString(R.string.settings_printer_brother_ql820wnb_label));

            // The current label is marked by its ordinal, so the four items must follow the enum's
            // declaration order for the mark to land on the right row. Skip appears only when a
            // label is already set, and it keeps that label.
            if (visitorConfigurationPrinter.TypeBrotherQL820NWBLabel != null && visitorConfigurationPrinter.TypeBrotherQL820NWBLabel.ordinal() < DevicePrinterBrotherQL820NWBLabel.values().length) {
                printerLabels[visitorConfigurationPrinter.TypeBrotherQL820NWBLabel.ordinal()] += " (" + getString(R.string.selected).toLowerCase() + ")";

                builder.setNeutralButton(R.string.skip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        visitorConfigurationPrinterBrotherQL820NWBOrientation(visitorConfigurationPrinter);
                    }
                });
            }


            builder.setItems(printerLabels, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {
                    // fromInteger maps the tapped position back to a label before moving on to
                    // orientation.
                    visitorConfigurationPrinter.TypeBrotherQL820NWBLabel = DevicePrinterBrotherQL820NWBLabel.fromInteger(position);

                    visitorConfigurationPrinterBrotherQL820NWBOrientation(visitorConfigurationPrinter);
                }});
            builder.show();
        }

        /**
         * Orientation step and the end of the Brother flow: every choice or Skip saves.
         */
        public void visitorConfigurationPrinterBrotherQL820NWBOrientation(final DeviceModifyVisitorConfigurationPrinter visitorConfigurationPrinter) {
            CharSequence[] printerLabels = new CharSequence[] {
                    DevicePrinterBrotherQL820NWBOrientation.getText(getActivity(), (DevicePrinterBrotherQL820NWBOrientation.Landscape)),
                    DevicePrinterBrotherQL820NWBOrientation.getText(getActivity(), (DevicePrinterBrotherQL820NWBOrientation.Portrait)),
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setCancelable(false)
                    .setTitle(getString(R.string.settings_printer_brother_ql820wnb_orientation));

            // As with labels, the mark uses the ordinal, so Landscape and Portrait must stay in
            // declaration order. Skip appears only when an orientation is set, and it saves it
            // unchanged.
            if (visitorConfigurationPrinter.TypeBrotherQL820NWBOrientation != null && visitorConfigurationPrinter.TypeBrotherQL820NWBOrientation.ordinal() < DevicePrinterBrotherQL820NWBOrientation.values().length) {
                printerLabels[visitorConfigurationPrinter.TypeBrotherQL820NWBOrientation.ordinal()] += " (" + getString(R.string.selected).toLowerCase() + ")";

                builder.setNeutralButton(R.string.skip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveVisitorConfigurationPrinter(visitorConfigurationPrinter);
                    }
                });
            }


            builder.setItems(printerLabels, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {
                    visitorConfigurationPrinter.TypeBrotherQL820NWBOrientation = DevicePrinterBrotherQL820NWBOrientation.fromInteger(position);

                    saveVisitorConfigurationPrinter(visitorConfigurationPrinter);
                }
            });
            builder.show();
        }

        public void saveVisitorConfigurationPrinter(DeviceModifyVisitorConfigurationPrinter visitorConfigurationPrinter) {
            // The heartbeat result's Id is set on the copy before saving. Clear, the Brother
            // network flow and the Bluetooth flow all save through here; the badge service change
            // does not.
            visitorConfigurationPrinter.Id = deviceHeartbeatResult.Id;
            new VisitorConfigurationPrinterSave(SettingsFragment.this, visitorConfigurationPrinter).execute();
        }
    }
}
