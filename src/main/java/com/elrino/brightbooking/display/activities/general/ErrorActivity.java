/*
 * Shows a full-screen error for the code passed in the launching intent and keeps checking in the
 * background whether that error has cleared. onResume posts the first check after 30 seconds. Each
 * check runs as a CheckSolutionTask, whose result either sends the app back to StartActivity or
 * schedules the next check one minute later. checkSolutionHandler, checkSolutionRunnable and
 * checkSolutionTask are shared between the lifecycle methods and the task: onPause clears the
 * pending callbacks and the current task, and a task that finishes after that discards its result.
 * The retry button skips the wait and goes to StartActivity at once.
 */
package com.elrino.brightbooking.display.activities.general;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.activities._base.SidebarActivity;
import com.elrino.brightbooking.display.api.IApiDefinitionDevices;
import com.elrino.brightbooking.display.api.retrofit.RetrofitWrapper;
import com.elrino.brightbooking.display.application.MainApplication;
import com.elrino.brightbooking.display.application.core.KioskMode;
import com.elrino.brightbooking.display.application.core.ScreenMode;
import com.elrino.brightbooking.display.common.DeviceHeartbeat;
import com.elrino.brightbooking.display.common.DeviceHeartbeatResult;
import com.elrino.brightbooking.display.special.IRedirectListener;
import com.elrino.brightbooking.display.utils.ContextUtils;
import com.elrino.brightbooking.display.utils.KioskUtils;
import com.elrino.brightbooking.display.utils.NetworkUtils;
import com.elrino.brightbooking.display.utils.SettingsUtils;
import com.elrino.brightbooking.display.utils.StringUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;
import retrofit2.Retrofit;

public class ErrorActivity extends SidebarActivity implements IRedirectListener {

    /**
     * Codes arrive through the INTENT_EXTRA_ERROR_CODE intent extra, and an intent without that
     * extra is handled as ERROR_CODE_GENERAL. The code picks both the message shown in onCreate
     * and the check run by CheckSolutionTask.
     */
    public static final int ERROR_CODE_GENERAL = 100;
    public static final int ERROR_CODE_NO_INTERNET_CONNECTION = 101;
    public static final int ERROR_CODE_WEB_API_NOT_REACHABLE = 102;
    public static final int ERROR_CODE_WEB_APP_NOT_REACHABLE = 103;
    public static final int ERROR_CODE_SSL_HANDSHAKE_ERROR = 104;
    public static final int ERROR_CODE_NO_VALID_CONFIGURATION = 200;
    public static final int ERROR_CODE_NO_VALID_VIEW_FRONTEND_ZIP = 201;
    public static final int ERROR_CODE_NO_VALID_VIEW_BUILD = 202;

    public static final String INTENT_EXTRA_ERROR_CODE = "INTENT_EXTRA_ERROR_CODE";

    SharedPreferences sharedPreferences;
    IApiDefinitionDevices displaysApi;
    Retrofit retrofit;

    TextView extraMessage;
    Button retry;
    Integer errorCode;

    Handler checkSolutionHandler;
    Runnable checkSolutionRunnable;
    CheckSolutionTask checkSolutionTask;

    /**
     * This delay is used before each re-check that follows a failed one, while the first check
     * after onResume waits checkConnectionIntervalShort (30 s) instead.
     */
    Long checkConnectionInterval = TimeUnit.MINUTES.toMillis(1);
    Long checkConnectionIntervalShort = TimeUnit.SECONDS.toMillis(30);

    ProgressBar progressBar;
    Date lastProDvxReset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_error);

        ContextUtils.inDebug(this);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        retrofit = RetrofitWrapper.CreateWithPlatformAuthenticationInterceptor();
        displaysApi = retrofit.create(IApiDefinitionDevices.class);

        extraMessage = findViewById(R.id.extraMessage);
        retry = findViewById(R.id.retry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pending checks are removed before leaving, so none of them starts a task against
                // this activity after the redirect.
                checkSolutionHandler.removeCallbacksAndMessages(null);
                ContextUtils.redirect(ErrorActivity.this, StartActivity.class);
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        Integer errorMessage = 0;
        errorCode = getIntent().getIntExtra(INTENT_EXTRA_ERROR_CODE, ERROR_CODE_GENERAL);

        switch (errorCode) {
            case ERROR_CODE_NO_VALID_CONFIGURATION:
                errorMessage = R.string.error_error_code_no_valid_configuration;
                break;
            case ERROR_CODE_NO_VALID_VIEW_BUILD:
                errorMessage = R.string.error_error_code_no_valid_view_build;
                break;
            case ERROR_CODE_NO_VALID_VIEW_FRONTEND_ZIP:
                errorMessage = R.string.error_error_code_no_valid_view_frontend_zip;
                break;
            case ERROR_CODE_NO_INTERNET_CONNECTION:
                errorMessage = R.string.error_error_code_no_internet_connection;
                break;
            case ERROR_CODE_SSL_HANDSHAKE_ERROR:
                errorMessage = R.string.error_error_code_ssl_handshake_error;
                break;
            case ERROR_CODE_WEB_API_NOT_REACHABLE:
                errorMessage = R.string.error_error_code_web_api_not_reachable;
                break;
            case ERROR_CODE_WEB_APP_NOT_REACHABLE:
                errorMessage = R.string.error_error_code_web_app_not_reachable;
                break;
            case ERROR_CODE_GENERAL:
                errorMessage = R.string.error_error_code_general;
                break;
        }

        String errorMessageMain = getString(errorMessage);

        // The code-specific message is inserted as the argument of the R.string.error_error_code
        // format string.
        extraMessage.setText(String.format(
                getString(R.string.error_error_code)
                , errorMessageMain));

        // The runnable hands over to the UI thread, where the AsyncTask has to be created and
        // executed. Storing the task in checkSolutionTask marks it as the current check for
        // onPostExecute.
        checkSolutionRunnable = new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkSolutionTask = new CheckSolutionTask(ErrorActivity.this);
                        checkSolutionTask.execute();
                    }
                });
            }
        };

        checkSolutionHandler = new Handler();

        lastProDvxReset = new Date();
    }

    @Override
    protected void onResume() {
        super.onResume();

        KioskUtils.setKioskMode(this, KioskMode.On);
        SettingsUtils.screenMode(this, ScreenMode.On);

        // Each resume schedules one new check after checkConnectionIntervalShort. onPause has
        // already removed any earlier one, so checks don't pile up across pause and resume.
        checkSolution();
    }

    @Override
    protected void onPause() {
        super.onPause();

        redirecting();
    }

    @Override
    public void redirecting() {
        // Removing all callbacks cancels a scheduled check. Nulling checkSolutionTask makes a task
        // that is already running ignore its own result in onPostExecute, so it neither redirects
        // nor reschedules.
        checkSolutionHandler.removeCallbacksAndMessages(null);
        checkSolutionTask = null;
    }

    public void checkSolution() {
        checkSolution(this.checkConnectionIntervalShort);
    }

    /**
     * This always posts the same runnable, so removeCallbacksAndMessages(null) in redirecting is
     * enough to cancel any pending check.
     */
    public void checkSolution(Long intervalMillisecond) {
        checkSolutionHandler.postDelayed(checkSolutionRunnable, intervalMillisecond);
    }

    /**
     * These fields are static, so every ErrorActivity instance in the process shares them.
     * NETWORK_AVAILABLE holds the last connectivity state a check saw, and
     * NETWORK_AVAILABLE_COUNTER counts how often that state flipped. Both start at false and 0, so
     * the first check that finds a connection sets the counter to 1.
     */
    public static boolean NETWORK_AVAILABLE;
    public static int NETWORK_AVAILABLE_COUNTER;

    private class CheckSolutionTask extends AsyncTask<Void, Integer, Boolean> {
        Context context;

        public CheckSolutionTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Boolean isConnectedByNow = NetworkUtils.isConnected(context);

            if (isConnectedByNow != NETWORK_AVAILABLE) {
                NETWORK_AVAILABLE_COUNTER++;
                NETWORK_AVAILABLE = isConnectedByNow;
            }

            // true makes onPostExecute redirect to StartActivity, and false waits a minute and
            // checks again. ERROR_CODE_GENERAL is always treated as solved.
            // ERROR_CODE_NO_VALID_VIEW_FRONTEND_ZIP and ERROR_CODE_NO_VALID_VIEW_BUILD have no
            // case here, so they reach the final return false on every check and only the retry
            // button leaves the screen.
            switch (errorCode) {
                case ERROR_CODE_GENERAL:
                    return true;
                case ERROR_CODE_WEB_API_NOT_REACHABLE:
                case ERROR_CODE_WEB_APP_NOT_REACHABLE:
                case ERROR_CODE_SSL_HANDSHAKE_ERROR:
                    // The three reachability codes count as solved once the web app URL request
                    // answers with status 200. Any exception falls through the break to the final
                    // return false.
                    try {
                        Response<String> getWebApiUrlResponse = displaysApi
                                .GetWebAppUrl()
                                .execute();

                        if (getWebApiUrlResponse != null && getWebApiUrlResponse.code() != 200)
                            return false;

                        // The returned URL is stored under the web app URL preference. commit
                        // writes synchronously, so the value is saved before onPostExecute
                        // redirects.
                        sharedPreferences.edit().putString(getString(R.string.shared_preferences_web_app_url), getWebApiUrlResponse.body()).commit();
                        return true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case ERROR_CODE_NO_INTERNET_CONNECTION:
                    return NetworkUtils.isConnected(ErrorActivity.this);
                case ERROR_CODE_NO_VALID_CONFIGURATION:
                    try {
                        // A configuration error counts as solved only when the heartbeat returns
                        // status 200, a non-null body, and content that is valid for its type.
                        DeviceHeartbeat deviceHeartbeat = DeviceHeartbeat.create(ErrorActivity.this);
                        Response<DeviceHeartbeatResult> heartbeatResponse = displaysApi
                                .Heartbeat(deviceHeartbeat)
                                .execute();

                        if (heartbeatResponse.code() != 200)
                            return false;

                        DeviceHeartbeatResult deviceHeartbeatResult = heartbeatResponse.body();

                        if (deviceHeartbeatResult == null)
                            return false;

                        // RefreshTokenSubject takes the heartbeat Id before the content check, so
                        // it changes even when this check still returns false.
                        MainApplication.RefreshTokenSubject = deviceHeartbeatResult.Id;

                        if (!deviceHeartbeatResult.hasValidContentForType())
                            return false;

                        // The whole heartbeat result is saved as JSON under the heartbeat result
                        // preference before success is reported.
                        sharedPreferences.edit().putString(getString(R.string.shared_preferences_display_heartbeat_result), StringUtils.toJson(deviceHeartbeatResult)).commit();
                        return true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return false;
            }

            return false;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean finalResult) {
            super.onPostExecute(finalResult);

            // A task that redirecting has replaced or cleared is stale, so its result changes
            // neither the progress bar nor the scheduling.
            if (checkSolutionTask != this)
                return;

            progressBar.setVisibility(View.INVISIBLE);
            if (finalResult) {
                ContextUtils.redirect(ErrorActivity.this, StartActivity.class);
            } else {
                checkSolution(checkConnectionInterval);
            }
        }
    }
}
