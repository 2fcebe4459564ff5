/*
 * Runs a one-time permission setup for the app, persisting its progress in the default
 * SharedPreferences. checkPermissions stores the host activity and preferences, then skips the run
 * when the done flag or the pending flag is set; otherwise checkManifest requests runtime
 * permissions through Dexter. When all needed grants arrive, checkSettings walks special settings
 * in a fixed order and opens a system screen for the first one missing. When none are missing,
 * checkPermissionsDone runs and may show a five-second blocking progress dialog. The pending flag
 * marks a check in progress and is cleared before each settings screen is opened and at the end.
 */
package com.elrino.brightbooking.display.activities._base;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.special.ActivationStateHelpers;
import com.elrino.brightbooking.display.utils.ManufacturerUtils;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Class to handle requesting of permissions required for correct working of app
 */
abstract public class PermissionsActivity extends SidebarActivity {

    /**
     * Request code passed with startActivityForResult for the notification-policy, overlay and
     * all-files-access screens.
     */
    private static final int ACCESS_NOTIFICATION_CHECK = 1;

    /**
     * Host for the Dexter request and the dialogs; set only by checkPermissions, so the other
     * methods need that call first.
     */
    private Activity activity;
    private SharedPreferences sharedPreferences;

    /**
     * Request permissions required for correct working of app
     * @param activity - Activity to show popup's etc
     */
    public void checkPermissions(Activity activity) {
        Log.i("brightbooking-permssns", "Check permissions for activity " + activity.getClass().getSimpleName());
        this.activity = activity;
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A stored true for the permissions key means the whole check is skipped; the default
        // false lets it run.
        Boolean checkPermissions = !sharedPreferences.getBoolean(getString(R.string.shared_preferences_permissions), false);
        if (!checkPermissions) {
            Log.i("brightbooking-permssns", "Don't check permissions, don't proceed");
            return;
        }
        // Stops a second check from starting while one is already waiting on the user.
        Boolean pending = sharedPreferences.getBoolean(getString(R.string.shared_preferences_permissions_pending), false);
        if (pending) {
            Log.i("brightbooking-permssns", "Permission check pending, don't proceed");
            return;
        }

        checkManifest();
    }

    /**
     * Permissions for manifest
     */
    private void checkManifest() {
        Log.i("brightbooking-permssns", "Check manifest");
        //Set pending to true
        sharedPreferences.edit().putBoolean(getString(R.string.shared_preferences_permissions_pending), true).commit();

        // CAMERA and NFC are always asked for; for example an activated device on Android 11 asks
        // for just those two.
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.NFC);
        // Below Android 11 (R), legacy storage write permission is requested; from R on, all-files
        // access is handled in checkSettings instead.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        ActivationStateHelpers activationStateHelpers = new ActivationStateHelpers(this);
        Boolean notActivated = activationStateHelpers.isNotActivated();
        // Phone state and, on that device type from Android 13, notification posting are only
        // asked for before activation.
        if (notActivated) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
            if (ManufacturerUtils.isProDvxWithProDvxApiSupport10SLBe() && Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                permissions.add(Manifest.permission.POST_NOTIFICATIONS);
            }
        }

        Dexter.withActivity(this.activity)
                .withPermissions(permissions)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // A refused READ_PHONE_STATE is ignored here, so it never blocks progress
                        // or shows in the denied list.
                        List<PermissionDeniedResponse> deniedPermissionResponses = report.getDeniedPermissionResponses().stream().filter(x -> !x.getPermissionName().equals(Manifest.permission.READ_PHONE_STATE)).collect(Collectors.toList());
                        // Nothing else denied: clear pending and move on to the special settings.
                        if (deniedPermissionResponses.size() == 0) {
                            sharedPreferences.edit().putBoolean(getString(R.string.shared_preferences_permissions_pending), false).commit();
                            checkSettings();
                            return;
                        }

                        // Dialog offering the app's details screen in system settings, where the
                        // user can grant the missing permissions by hand.
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                        dialogBuilder
                                .setMessage(R.string.permissions_not_all_granted)
                                .setPositiveButton(R.string.permissions_button_go_to_settings, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Pending is cleared before leaving, so a later
                                        // checkPermissions is not blocked.
                                        sharedPreferences.edit().putBoolean(getString(R.string.shared_preferences_permissions_pending), false).commit();
                                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                Uri.parse("package:" + getPackageName()));
                                        startActivity(intent);
                                    }
                                });

                        // Builds a CRLF-separated list of denied permission names, shown by the
                        // neutral button.
                        String deniedResponsesText = "No permission for:\r\n";
                        for (PermissionDeniedResponse permission : deniedPermissionResponses) {
                            deniedResponsesText += "- " + permission.getPermissionName() + "\r\n";
                        }
                        Log.i("brightbooking-permssns", "No permission for: " + deniedResponsesText);

                        final String finalDeniedResponsesText = deniedResponsesText;
                        dialogBuilder.setNeutralButton(R.string.permissions_button_denied_permissions, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new AlertDialog.Builder(activity)
                                        .setTitle(R.string.permissions_button_denied_permissions)
                                        .setMessage(finalDeniedResponsesText)
                                        .setPositiveButton(R.string.back, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Pending must be cleared first, otherwise the
                                                // pending guard in checkPermissions would return at
                                                // once and nothing would be asked again.
                                                sharedPreferences.edit().putBoolean(getString(R.string.shared_preferences_permissions_pending), false).commit();
                                                PermissionsActivity.this.checkPermissions(activity);
                                            }
                                        })
                                        .show();
                            }
                        });

                        // The user must pick a button; dismissing by tapping outside would leave
                        // pending set with no further step.
                        dialogBuilder.setCancelable(false);
                        dialogBuilder.show();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Goes straight on to the system prompt without showing any rationale of
                        // its own.
                        token.continuePermissionRequest();
                    }
                })
                .check();
    }

    /**
     * Permissions for settings
     */
    private void checkSettings() {
        /*
        Check permission to modify notification policy
         */
        NotificationManager n = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        boolean needsManageNotificationPolicy = n.isNotificationPolicyAccessGranted() == false;

        /*
        Check permission to modify settings
         */
        boolean needsWriteSettings = Settings.System.canWrite(this) == false;

        /*
        Check permission to display overlay
        */
        boolean needsDrawOverOtherApps = Settings.canDrawOverlays(this) == false;

        // A missing overlay grant only counts on MioLcd or the ProDvx device type; on other
        // devices it is ignored.
        if (needsDrawOverOtherApps)
        {
            needsDrawOverOtherApps = ManufacturerUtils.isMioLcd();
            if (ManufacturerUtils.isProDvxWithProDvxApiSupport10SLBe())
            {
                needsDrawOverOtherApps = true;
            }
        }

        // Only Philips devices on Android 11 and later need all-files access, and only when it is
        // not yet granted.
        boolean needsExternalStorage = ManufacturerUtils.isPhilips() && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R && !Environment.isExternalStorageManager();

        ActivationStateHelpers activationStateHelpers = new ActivationStateHelpers(this);
        Boolean activated = activationStateHelpers.isActivated();
        /*
        Don't require these settings for an activated screen
        */
        if (activated)
        {
            // For an activated screen, notification policy and write settings are not required.
            needsManageNotificationPolicy = false;
            needsWriteSettings = false;
        }

        // Manufacturer exemptions, applied after the activation check, so an exemption holds
        // whatever the activation state. For example, a Sony device lacking notification-policy
        // access but lacking write-settings access too goes straight to the write-settings prompt.
        if (ManufacturerUtils.isIAdea())
        {
            needsManageNotificationPolicy = false;
        }
        if (ManufacturerUtils.isLanvilio()) {
            needsManageNotificationPolicy = false;
            needsWriteSettings = false;
        }
        if (ManufacturerUtils.isSony()) {
            needsManageNotificationPolicy = false;
        }
        if (ManufacturerUtils.isGardatix()) {
            needsManageNotificationPolicy = false;
            needsWriteSettings = false;
        }
        if (ManufacturerUtils.isNeat()) {
            needsManageNotificationPolicy = false;
            needsWriteSettings = false;
        }
        if (ManufacturerUtils.isPhilips()) {
            needsManageNotificationPolicy = false;
            needsWriteSettings = false;
        }
        if (ManufacturerUtils.isMaxHub()) {
            needsManageNotificationPolicy = false;
            needsWriteSettings = false;
        }

        /*
        Check which permissions we still need, add them one by one
         */
        if (needsManageNotificationPolicy) {
            // The else-if chain prompts only for the first missing setting, in the order
            // notification policy, write settings, overlay, external storage; later ones are not
            // prompted in this pass.
            sharedPreferences.edit().putBoolean(getString(R.string.shared_preferences_permissions_pending), true).commit();
            Log.i("brightbooking-permssns", "No permission to modify notification policy.");

            new AlertDialog.Builder(this)
                    .setMessage(R.string.permissions_do_not_disturb)
                    .setCancelable(false)
                    .setPositiveButton(R.string.permissions_button_continue, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                            // Save-delay is recorded before leaving so that checkPermissionsDone
                            // later shows the blocking saving dialog; pending is cleared in the
                            // same commit.
                            sharedPreferences.edit().putBoolean(getString(R.string.shared_preferences_permissions_save_delay_needed), true).
                                    putBoolean(getString(R.string.shared_preferences_permissions_pending), false).commit();

                            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                            startActivityForResult(intent, ACCESS_NOTIFICATION_CHECK);
                        }
                    })
                    .show();
        }
        else if (needsWriteSettings) {
            Log.i("brightbooking-permssns", "No permission to write settings");
            sharedPreferences.edit().putBoolean(getString(R.string.shared_preferences_permissions_pending), true).commit();

            new AlertDialog.Builder(this)
                    .setMessage(R.string.permissions_manage_settings)
                    .setCancelable(false)
                    .setPositiveButton(R.string.permissions_button_continue, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                            sharedPreferences.edit().putBoolean(getString(R.string.shared_preferences_permissions_save_delay_needed), true).
                                    putBoolean(getString(R.string.shared_preferences_permissions_pending), false).commit();

                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            // Unlike the other three screens, this one is opened with
                            // startActivity, without a request code.
                            startActivity(intent);
                        }
                    })
                    .show();
        }
        else if (needsDrawOverOtherApps) {
            sharedPreferences.edit().putBoolean(getString(R.string.shared_preferences_permissions_pending), true).commit();
            Log.i("brightbooking-permssns", "No permission to display over other apps policy.");

            new AlertDialog.Builder(this)
                    .setMessage(R.string.permissions_manage_overlay)
                    .setCancelable(false)
                    .setPositiveButton(R.string.permissions_button_continue, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            sharedPreferences.edit().putBoolean(getString(R.string.shared_preferences_permissions_save_delay_needed), true).
                                    putBoolean(getString(R.string.shared_preferences_permissions_pending), false).commit();

                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                            startActivityForResult(intent, ACCESS_NOTIFICATION_CHECK);
                        }
                    })
                    .show();
        }
        else if (needsExternalStorage) {
            sharedPreferences.edit().putBoolean(getString(R.string.shared_preferences_permissions_pending), true).commit();
            Log.i("brightbooking-permssns", "No permission for external storage.");

            new AlertDialog.Builder(this)
                    .setMessage(R.string.permissions_manage_external_storage)
                    .setCancelable(false)
                    .setPositiveButton(R.string.permissions_button_continue, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            sharedPreferences.edit().putBoolean(getString(R.string.shared_preferences_permissions_save_delay_needed), true).
                                    putBoolean(getString(R.string.shared_preferences_permissions_pending), false).commit();

                            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                            // Data is the app's own package URI, so the screen opens on this app's
                            // all-files-access toggle.
                            intent.addCategory("android.intent.category.DEFAULT");
                            intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                            startActivityForResult(intent, ACCESS_NOTIFICATION_CHECK);
                        }
                    })
                    .show();
        }
        /*
        All permissions granted, continue with normal flow of app
         */
        else {
            // Reached only when no setting is missing after all exemptions.
            checkPermissionsDone();
        }
    }

    public void checkPermissionsDone() {
        // Moves focus to the confirm-and-reboot button if the host layout has one.
        final Button confirmAndRebootButton = activity.findViewById(R.id.confirm_and_reboot);
        if (confirmAndRebootButton != null) {
            confirmAndRebootButton.requestFocus();
        }
        Log.i("brightbooking-permssns", "Checking permissions done");
        // Read before pending is cleared; it is true only if a settings screen was opened in an
        // earlier pass.
        Boolean saveDelayNeeded = sharedPreferences.getBoolean(getString(R.string.shared_preferences_permissions_save_delay_needed), false);
        sharedPreferences.edit().putBoolean(getString(R.string.shared_preferences_permissions_pending), false).commit();

        //Prevent user from using app while settings are saved
        if (saveDelayNeeded) {
            Log.i("brightbooking-permssns", "Show blocking popup for saving delay");
            // Cleared right away so the saving dialog appears once per settings change.
            sharedPreferences.edit().putBoolean(getString(R.string.shared_preferences_permissions_save_delay_needed), false).commit();
            final ProgressDialog savingDelayProgress = new ProgressDialog(this);
            savingDelayProgress.setMessage(getString(R.string.permissions_saving));
            savingDelayProgress.setCancelable(false);
            savingDelayProgress.show();

            // A no-argument Handler posts to the calling thread's looper, here the UI thread, so
            // the dismiss runs there.
            final Handler handler = new Handler();
            // The non-cancelable progress dialog blocks the screen for 5000 ms, then closes;
            // nothing else waits for it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    savingDelayProgress.dismiss();
                }
            }, 5000);
        }
    }
}
