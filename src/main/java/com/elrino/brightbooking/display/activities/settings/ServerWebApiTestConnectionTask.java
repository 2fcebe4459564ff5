/*
 * Tests the configured web API by asking it for the web app URL, behind a progress dialog whose
 * Cancel button stops both the task and the HTTP call. On an HTTP 200 response the body is stored
 * as the web app URL and shown in the result dialog; any other status, an exception or no response
 * shows the failure message instead. The result dialog always has the same title and an OK button
 * that only closes it.
 */
package com.elrino.brightbooking.display.activities.settings;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.elrino.brightbooking.display.R;

import retrofit2.Call;
import retrofit2.Response;

public class ServerWebApiTestConnectionTask extends AsyncTask<Void, Integer, Response<String>> {
    SettingsActivity.SettingsFragment fragment;
    SettingsActivity activity;
    ProgressDialog dialog;
    Call<String> httpCall;

    public ServerWebApiTestConnectionTask(SettingsActivity.SettingsFragment fragment) {
        super();
        this.fragment = fragment;
        this.activity = (SettingsActivity) fragment.getActivity();
        this.dialog = new ProgressDialog(this.activity);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        dialog.setMessage(activity.getString(R.string.settings_server_web_api_url_testing));
        dialog.setCancelable(false);
        // httpCall is null until the background step creates it, hence the check; a cancelled task
        // skips onPostExecute, so no result dialog appears.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.activity.getString(R.string.cancel), (d, w) -> {
            this.cancel(true);
            if (this.httpCall != null)
                this.httpCall.cancel();
        });
        dialog.show();
    }

    @Override
    protected Response<String> doInBackground(Void... arg0)
    {
        try
        {
            httpCall = this.fragment.devicesApi.GetWebAppUrl();
            // execute blocks on the background thread; an exception is printed and leads to a null
            // result, which shows the failure message.
            return httpCall.execute();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress)
    {
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onPostExecute(Response<String> response)
    {
        super.onPostExecute(response);

        if (dialog.isShowing())
            dialog.dismiss();

        // The builder holds only the title and OK button; the message is set on the created dialog
        // per outcome below.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.activity)
                .setTitle(activity.getString(R.string.settings_server_web_api_url_testing_result))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();

        // Only exactly 200 counts as success, so another 2xx such as 204 takes the failure branch.
        if (response != null && response.code() == 200) {
            // The returned body is saved as the web app URL before the dialog shows, so the value
            // persists even if the dialog is dismissed.
            this.activity.sharedPreferences.edit()
                .putString(activity.getString(R.string.shared_preferences_web_app_url), response.body())
                .commit();

            alertDialog.setMessage(String.format(activity.getString(R.string.settings_server_web_api_url_testing_result_succeeded), response.body()));
            alertDialog.show();
        }
        else {
            alertDialog.setMessage(activity.getString(R.string.settings_server_web_api_url_testing_result_failed));
            alertDialog.show();
        }
    }
}
