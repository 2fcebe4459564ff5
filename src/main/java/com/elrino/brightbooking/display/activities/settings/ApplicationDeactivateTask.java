/*
 * Deactivates this device from the settings screen. A non-cancelable progress dialog with a Cancel
 * button opens, then the background step calls the devices API Deactivate with the Id of the
 * fragment's heartbeat result. On completion the local activation state is reset through
 * deactivate and a success dialog is shown, whatever the server returned, including a null result
 * from a missing heartbeat or a failed call. deactivate clears the stored activation code, token,
 * heartbeat result and web app URL, resets the web API URL to StartActivity's value and restores
 * several developer settings.
 */
package com.elrino.brightbooking.display.activities.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.activities.general.StartActivity;

import retrofit2.Call;
import retrofit2.Response;

public class ApplicationDeactivateTask extends AsyncTask<Void, Integer, Response<String>>
{
	SettingsActivity.SettingsFragment fragment;
	SettingsActivity activity;
    ProgressDialog dialog;
    Call<String> httpCall;
	
	public ApplicationDeactivateTask(SettingsActivity.SettingsFragment fragment) {
		super();
		this.fragment = fragment;
		// The fragment must be attached to a SettingsActivity when the task is built, since the
		// cast and the ProgressDialog both need it here.
		this.activity = (SettingsActivity)fragment.getActivity();
		this.dialog = new ProgressDialog(this.activity);
	}
	
	@Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        dialog.setMessage(activity.getString(R.string.settings_application_deactivating));
        dialog.setCancelable(false);
        // Cancel stops the task and the in-flight Retrofit call; httpCall is still null if the
        // background step has not created it yet. After cancel(true) AsyncTask calls onCancelled
        // instead of onPostExecute, so a cancelled run leaves local settings untouched.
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
            // Without a heartbeat result there is no device Id, so no request is sent, but
            // onPostExecute still resets the local state.
            if (this.fragment.deviceHeartbeatResult == null) return null;
            httpCall = this.fragment.devicesApi.Deactivate(this.fragment.deviceHeartbeatResult.Id);
            // execute blocks on the background thread; any exception is printed and the method
            // falls through to return null.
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
    protected void onPostExecute(Response<String> result)
    {
        super.onPostExecute(result);
        if (dialog.isShowing())
            dialog.dismiss();

        // The response is not inspected, so local deactivation and the success dialog follow any
        // outcome, e.g. a 500 or a null result.
        deactivate(activity);
        this.deactivationDone();
    }

    /**
     * Static and needs only a Context; commit writes synchronously, so the values are stored when
     * this returns.
     */
    public static void deactivate(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .remove(context.getString(R.string.shared_preferences_tenant_type))
            .putString(context.getString(R.string.shared_preferences_activation_code), "")
            .putString(context.getString(R.string.shared_preferences_token), "")
            .putString(context.getString(R.string.shared_preferences_display_heartbeat_result), "")
            .putString(context.getString(R.string.shared_preferences_web_api_url), StartActivity.GetWebApiUrl(context))
            .putString(context.getString(R.string.shared_preferences_web_app_url), "")
            .putBoolean(context.getString(R.string.settings_device_watchdog_service), true)
            .putBoolean(context.getString(R.string.settings_developer_tools), false)
            .putString(context.getString(R.string.settings_developer_tools_browser), "default")
            .putBoolean(context.getString(R.string.settings_developer_tools_disable_system_functions), false)
            .commit();
    }

	/**
	 * Copies the just-reset web API URL into the settings field so the screen shows the value
	 * deactivate wrote.
	 */
	private void deactivationDone() {
        ((EditTextPreference)this.fragment.findPreference(activity.getString(R.string.settings_server_web_api_url)))
                .setText(activity.sharedPreferences.getString(activity.getString(R.string.shared_preferences_web_api_url), ""));

        new AlertDialog.Builder(activity)
				.setTitle(R.string.settings_application_deactivate_successful)
				.setMessage(R.string.settings_application_deactivate_successful_message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
	}
}
