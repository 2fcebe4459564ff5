/*
 * Sends a printer configuration to the platform devices API. When the server accepts it, the
 * configuration is copied into the fragment's cached heartbeat result, which is then stored as
 * JSON in shared preferences. The boolean result picks the follow-up: on success the printer type
 * list reopens at once, and on failure an error dialog is shown whose OK reopens the same list.
 */
package com.elrino.brightbooking.display.activities.settings;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.api.IApiDefinitionDevices;
import com.elrino.brightbooking.display.api.retrofit.RetrofitWrapper;
import com.elrino.brightbooking.display.common.DeviceModifyVisitorConfigurationPrinter;
import com.elrino.brightbooking.display.common.DevicePrinter;
import com.elrino.brightbooking.display.utils.StringUtils;

import retrofit2.Response;

public class VisitorConfigurationPrinterSave extends AsyncTask<Void, Integer, Boolean> {
    SettingsActivity.SettingsFragment fragment;
    SettingsActivity activity;
    ProgressDialog dialog;
    /**
     * Sent as the request body and also used to build the DevicePrinter stored in the heartbeat
     * result.
     */
    DeviceModifyVisitorConfigurationPrinter visitorConfigurationPrinter;


    public VisitorConfigurationPrinterSave(SettingsActivity.SettingsFragment fragment, DeviceModifyVisitorConfigurationPrinter visitorConfigurationPrinter) {
        super();
        this.fragment = fragment;
        this.activity = (SettingsActivity) fragment.getActivity();
        this.dialog = new ProgressDialog(this.activity);
        this.visitorConfigurationPrinter = visitorConfigurationPrinter;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog.setMessage(activity.getString(R.string.settings_printer_change_saving));
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        boolean accepted = false;
        try
        {
            Response<?> response = RetrofitWrapper.CreateWithPlatformAuthenticationInterceptor().create(IApiDefinitionDevices.class)
                    .VisitorConfigurationPrinterAsync(visitorConfigurationPrinter)
                    .execute();

            // A non-2xx response returns false and leaves the cached heartbeat result unchanged.
            if(!response.isSuccessful()) {
                return false;
            }
            // Set before the local update, so if copying or storing the heartbeat throws (e.g.
            // deviceHeartbeatResult is null) the catch still returns true, as the server has
            // already accepted the change.
            accepted = true;

            // The fragment's heartbeat object is changed from the background thread, and the
            // commit below writes the new JSON synchronously.
            fragment.deviceHeartbeatResult.VisitorConfigurationPrinter = new DevicePrinter(visitorConfigurationPrinter);

            // save updated heartbeat result
            this.activity.sharedPreferences.edit()
                    .putString(activity.getString(R.string.shared_preferences_display_heartbeat_result), StringUtils.toJson(fragment.deviceHeartbeatResult))
                    .commit();

            return true;
        }
        catch(Exception ex)
        {
            Log.e("VisitorConfigPrinterSave", "Saving printer configuration failed", ex);
        }
        return accepted;
    }

    @Override
    protected void onProgressUpdate(Integer... progress)
    {
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        super.onPostExecute(result);

        if (dialog.isShowing())
            dialog.dismiss();

        // Never null here, since doInBackground only returns true or false; both outcomes end at
        // the printer type list.
        if(result) {
            fragment.createPrinterTypeListDialog();
        } else {
            new AlertDialog.Builder(this.activity)
                    .setTitle(R.string.settings_printer_change_saving)
                    .setMessage(R.string.settings_printer_change_saving_error)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            fragment.createPrinterTypeListDialog();
                        }
                    })
                    .show();
        }
    }
}
