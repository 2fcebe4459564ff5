/*
 * Updates the running app to the version described by the launching intent, picking one of three
 * paths in onResume from device checks. The generic path downloads the APK over HTTP, checks its
 * hash and installs it. The solutions-API path registers a solution with a device API that
 * downloads and installs by itself, then polls its state. The token-based path asks a device API
 * to download, polls it, checks the hash, then asks it to install and checks the result. Each
 * stage is an AsyncTask whose onPostExecute creates and starts the next one, and all stages share
 * currentAttempt, the message views and the path and token fields.
 */
package com.elrino.brightbooking.display.activities.management;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.activities._base.SidebarActivity;
import com.elrino.brightbooking.display.activities.general.StartActivity;
import com.elrino.brightbooking.display.api.retrofit.RetrofitWrapper;
import com.elrino.brightbooking.display.application.MainApplication;
import com.elrino.brightbooking.display.application.core.KioskMode;
import com.elrino.brightbooking.display.application.core.ScreenMode;
import com.elrino.brightbooking.display.common.ApplicationVersionUpdateIntentData;
import com.elrino.brightbooking.display.device.iadea.IAdeaApplicationUpdateComponentElriNo;
import com.elrino.brightbooking.display.device.iadea.IAdeaApplicationUpdateComponents;
import com.elrino.brightbooking.display.device.iadea.IAdeaSolutionsInsertUpdateRequest;
import com.elrino.brightbooking.display.device.iadea.IAdeaSolutionsListResponse;
import com.elrino.brightbooking.display.device.iadea.IAdeaSolutionsQueryRequest;
import com.elrino.brightbooking.display.device.iadea.IAdeaSolutionsQueryResponse;
import com.elrino.brightbooking.display.device.iadea.IApiDefinitionDeviceIAdea;
import com.elrino.brightbooking.display.device.prodvx.IApiDefinitionDeviceProDvxNonRooted;
import com.elrino.brightbooking.display.device.prodvx.ProDvxNonRootedDownloadFileResponse;
import com.elrino.brightbooking.display.device.prodvx.ProDvxNonRootedDownloadInfoResponse;
import com.elrino.brightbooking.display.device.prodvx.ProDvxNonRootedInstallInfoResponse;
import com.elrino.brightbooking.display.device.prodvx.ProDvxNonRootedInstallResponse;
import com.elrino.brightbooking.display.special.IRedirectListener;
import com.elrino.brightbooking.display.utils.ContextUtils;
import com.elrino.brightbooking.display.utils.FileUtils;
import com.elrino.brightbooking.display.utils.KioskUtils;
import com.elrino.brightbooking.display.utils.ManufacturerUtils;
import com.elrino.brightbooking.display.utils.NetworkUtils;
import com.elrino.brightbooking.display.utils.SecurityUtils;
import com.elrino.brightbooking.display.utils.SettingsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Also serves as an IRedirectListener through redirecting(), which onPause calls as well, so
 * leaving the screen stops the tasks redirecting() knows about.
 */
public class ApplicationVersionUpdateActivity extends SidebarActivity implements IRedirectListener {

    /**
     * Outcome of one run of a token-based stage. Pending makes the download progress task poll
     * again after 1000 ms, Success starts the next stage, and Error adds one to currentAttempt and
     * either restarts from the download request or gives up once the count passes 3.
     */
    public enum ProDvxNonRootedProgressResult {
        Pending,
        Success,
        Error
    }
    /**
     * Outcome of one poll of the solutions API. Pending reposts the poll after 1000 ms, Success
     * only hides the progress bar, and Error counts an attempt and goes back to the preparing
     * task.
     */
    public enum IAdeaProgressResult {
        Pending,
        Success,
        Error
    }
    /**
     * Attempt number shown as "currentAttempt of 3" and shared by every stage of a path. Each
     * failed stage adds one, so the value goes 1, 2, 3, and the failure that makes it 4 ends the
     * flow with the delayed redirect instead of another retry. It is only set here, so a later
     * resume of the same instance keeps counting from its current value.
     */
    Integer currentAttempt = 1;
    /**
     * Holds the version code, version name, download location and file hash, read from the intent
     * extras in onCreate; every path builds its requests or checks from it.
     */
    ApplicationVersionUpdateIntentData applicationVersionUpdateIntentData;
    /**
     * message shows the current stage, messageProgress shows sizes or percentages, and
     * messageError is only made visible once the attempt limit is passed.
     */
    TextView message, messageError, messageProgress;
    ProgressBar progressBar;

    /**
     * The latest task of each kind is kept here so redirecting() can cancel it; each retry
     * overwrites the field with the new task.
     */
    ApplicationVersionUpdatePreparingTask applicationVersionUpdatePreparingTask;
    ApplicationVersionUpdateDownloadTask applicationVersionUpdateDownloadTask;
    ApplicationVersionUpdateInstallTask applicationVersionUpdateInstallTask;

    /**
     * Same role for the solutions-API path; the preparing field is reassigned both on its own
     * retries and when a poll ends in Error.
     */
    ApplicationVersionUpdateIAdeaPreparingTask applicationVersionUpdateIAdeaPreparingTask;
    ApplicationVersionUpdateIAdeaProgressTask applicationVersionUpdateIAdeaProgressTask;

    SharedPreferences sharedPreferences;
    /**
     * Retrofit service built in onResume only on the solutions-API path; it stays null otherwise,
     * and the solutions-API tasks call it without a null check.
     */
    IApiDefinitionDeviceIAdea apiIAdea = null;

    /**
     * Retrofit service for the token-based path, built in onResume before that path's first task
     * runs.
     */
    IApiDefinitionDeviceProDvxNonRooted apiProDvxNonRooted = null;
    /**
     * Token returned by a successful download request and sent with every download-info poll; each
     * retry of the request replaces it.
     */
    String downloadTokenProDvxNonRooted = null;
    /**
     * Path the device reports once a download is FINISHED; it is hash-checked there and then
     * passed to the install request.
     */
    String downloadFilePathProDvxNonRooted = null;
    /**
     * Token returned by an accepted install request and used for the single install-info check
     * that follows.
     */
    String installTokenProDvxNonRooted = null;

    /**
     * Updates directory, set once in onCreate from getUpdateLocationBasePath and used as the
     * prefix of every generic download file.
     */
    String apkUpdateLocationBase;
    /**
     * Full path of the file the current generic download writes. It is rebuilt in each download
     * task's onPreExecute, so a retry writes a new file, and the install task and the system
     * installer fallback read it after the download succeeds.
     */
    String apkUpdateLocation;

    /**
     * Token-based path stages: download request, download polling, install info and install
     * request. The download request field is reassigned on every restart of that path.
     */
    ApplicationVersionUpdateProDvxNonRootedDownloadFileTask applicationVersionUpdateProDVXNonRootedDownloadFileTask;ApplicationVersionUpdateProDvxNonRootedDownloadProgressTask applicationVersionUpdateProDvxNonRootedDownloadProgressTask;
    ApplicationVersionUpdateProDvxNonRootedInstallInfoTask applicationVersionUpdateProDvxNonRootedInstallInfoTask;
    ApplicationVersionUpdateProDvxNonRootedInstallAppTask applicationVersionUpdateProDvxNonRootedInstallAppTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_version_update);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Views are bound before any task exists because every task's onPreExecute writes to them.
        message = findViewById(R.id.message);
        messageProgress = findViewById(R.id.messageProgress);
        messageError = findViewById(R.id.messageError);
        progressBar = findViewById(R.id.progressBar);

        // Read once per creation; the onResume that follows relies on it, since the first task of
        // every path uses it.
        applicationVersionUpdateIntentData = ApplicationVersionUpdateIntentData.fromIntentBundle(this.getIntent().getExtras());
        // The base path is fixed here so that every download task can concatenate a file name to
        // it.
        apkUpdateLocationBase = ApplicationVersionUpdateActivity.getUpdateLocationBasePath(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // we are still on this activity, so we lock kiosk mode again:
        KioskUtils.setKioskMode(this, KioskMode.On);
        // Turn on the screen if needed
        SettingsUtils.screenMode(this, ScreenMode.On);

        // The branch is chosen on every resume, so returning to this activity starts the chosen
        // path again from its first stage. The token-based check is tested first, so a device that
        // also passes the second check takes the token-based path.
        if (ManufacturerUtils.isProDvxWithProDvxApiSupport()) {
            // The service is built with its own authentication interceptor before the first task
            // runs, because every task on this path calls it from doInBackground.
            apiProDvxNonRooted = RetrofitWrapper.CreateWithProDvxNonRootedAuthenticationInterceptor().create(IApiDefinitionDeviceProDvxNonRooted.class);
            applicationVersionUpdateProDVXNonRootedDownloadFileTask = new ApplicationVersionUpdateProDvxNonRootedDownloadFileTask(this);
            applicationVersionUpdateProDVXNonRootedDownloadFileTask.execute();
        } else if (ManufacturerUtils.isIAdea()) {
            // Same pattern for the solutions-API path: a service with a matching authentication
            // interceptor, then the preparing task.
            apiIAdea = RetrofitWrapper.CreateWithIAdeaAuthenticationInterceptor().create(IApiDefinitionDeviceIAdea.class);
            applicationVersionUpdateIAdeaPreparingTask = new ApplicationVersionUpdateIAdeaPreparingTask(this);
            applicationVersionUpdateIAdeaPreparingTask.execute();
        } else {
            // Any other device takes the generic path, which starts with the preparing task and
            // then downloads over plain HttpURLConnection.
            applicationVersionUpdatePreparingTask = new ApplicationVersionUpdatePreparingTask(this);
            applicationVersionUpdatePreparingTask.execute();
        }
    }

    /**
     * Builds the updates directory from the storage path FileUtils returns plus "/updates/",
     * ending in a slash so a file name can be appended directly.
     */
    public static String getUpdateLocationBasePath(Context context) {
        return FileUtils.getStorageDirectoryPath(context) + "/updates/";
    }

    /**
     * Passes the updates directory with the flag true to FileUtils.createDirectories. The generic
     * preparing task and each token-based download request call this before a new file is fetched.
     */
    public static void cleanUpdateLocation(Context context) {
        String apkUpdateLocationBase = ApplicationVersionUpdateActivity.getUpdateLocationBasePath(context);
        FileUtils.createDirectories(new File(apkUpdateLocationBase), true);
    }

    @Override
    protected void onPause() {
        // Stops the tasks redirecting() tracks when the activity leaves the foreground; onResume
        // starts a path again from its first stage.
        super.onPause();
        redirecting();
    }

    @Override
    public void redirecting() {
        if (applicationVersionUpdatePreparingTask != null && !applicationVersionUpdatePreparingTask.isCancelled()) {
            applicationVersionUpdatePreparingTask.cancel(true);
        }

        if (applicationVersionUpdateDownloadTask != null && !applicationVersionUpdateDownloadTask.isCancelled()) {
            applicationVersionUpdateDownloadTask.cancel(true);
        }

        if (applicationVersionUpdateInstallTask != null && !applicationVersionUpdateInstallTask.isCancelled()) {
            applicationVersionUpdateInstallTask.cancel(true);
        }

        if (applicationVersionUpdateIAdeaPreparingTask != null && !applicationVersionUpdateIAdeaPreparingTask.isCancelled()) {
            applicationVersionUpdateIAdeaPreparingTask.cancel(true);
        }

        if (applicationVersionUpdateIAdeaProgressTask != null && !applicationVersionUpdateIAdeaProgressTask.isCancelled()) {
            applicationVersionUpdateIAdeaProgressTask.cancel(true);
        }
    }

    /**
     * First generic stage: it prepares the updates directory off the main thread and then always
     * hands over to the download task.
     */
    private class ApplicationVersionUpdatePreparingTask extends AsyncTask<Void, String, Boolean> {

        Context context;

        public ApplicationVersionUpdatePreparingTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The stage text comes from resources; the progress line is cleared so no text from an
            // earlier run stays visible.
            message.setText(context.getString(R.string.application_update_preparing));
            messageProgress.setText("");
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs off the main thread because it touches the file system; the result is always
            // true, so this stage cannot fail.
            ApplicationVersionUpdateActivity.cleanUpdateLocation(context);
            return true;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The result is not checked; the first download task starts with currentAttempt as it
            // stands.
            progressBar.setVisibility(View.INVISIBLE);
            applicationVersionUpdateDownloadTask = new ApplicationVersionUpdateDownloadTask(context);
            applicationVersionUpdateDownloadTask.execute();
        }
    }

    /**
     * Generic download stage: it copies the APK from the intent's download location into the
     * updates directory, verifies its hash, and either retries, gives up or moves on to
     * installation.
     */
    private class ApplicationVersionUpdateDownloadTask extends AsyncTask<Void, String, Boolean> {

        Context context;
        String fileName, lastProgress;
        Exception downloadException;

        public ApplicationVersionUpdateDownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The name is a timestamp, "_v" and the version code, so version code 42 gives a name
            // like "<yyyyMMdd_HHmmss>_v42.apk" that differs on every retry.
            fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_v" + applicationVersionUpdateIntentData.getVersionCode() + ".apk";
            // Reset on each run so that a failure in this attempt is not reported with the
            // exception from an earlier one.
            downloadException = null;
            apkUpdateLocation = apkUpdateLocationBase + fileName;
            // Shows currentAttempt out of the fixed limit 3, the same limit onPostExecute
            // enforces.
            message.setText(context.getString(R.string.application_update_downloading, currentAttempt, 3));
            messageProgress.setText("");
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean validated = false;
            // Without a network it returns false and leaves downloadException null, so this counts
            // as a failed attempt and, at the limit, shows the verifying-failed text instead of an
            // exception.
            if (!NetworkUtils.isConnected(context)) { return validated; }

            HttpURLConnection urlConnection = null;
            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                URL url = new URL(applicationVersionUpdateIntentData.getDownloadLocation());
                urlConnection = (HttpURLConnection) url.openConnection();
                // Both the connect timeout and the read timeout use
                // RetrofitWrapper.TIME_OUT_CONNECT, converted from seconds to milliseconds.
                urlConnection.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(RetrofitWrapper.TIME_OUT_CONNECT));
                urlConnection.setReadTimeout((int) TimeUnit.SECONDS.toMillis(RetrofitWrapper.TIME_OUT_CONNECT));
                urlConnection.connect();
                // Any status other than 200 skips the copy and leaves validated false, which the
                // retry logic treats the same as a failed hash check.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // getContentLength returns -1 when the server sends no length; then the
                    // fileLength check below stops any size progress from being published.
                    int fileLength = urlConnection.getContentLength();
                    inputStream = urlConnection.getInputStream();
                    outputStream = new FileOutputStream(apkUpdateLocation);
                    // The file is copied in 4096-byte chunks, with the running total counted
                    // before each chunk is written.
                    byte data[] = new byte[4096];
                    long total = 0;
                    int count;
                    while ((count = inputStream.read(data)) != -1) {
                        // Cancellation is checked once per chunk, so a cancel from redirecting()
                        // stops the copy within one read.
                        if (this.isCancelled()) {
                            // cleaning should be done in finally section
                            return false;
                        }
                        total += count;
                        if (fileLength > 0) {
                            // Sizes are shown in MB with one decimal: 1572864 bytes read of
                            // 10485760 gives "1.5 / 10.0 MB". Many chunks round to the same text,
                            // and onProgressUpdate drops such repeats.
                            publishProgress(String.format("%.1f", (total / 1024.0) / 1024.0) + " / " + String.format("%.1f", (fileLength / 1024.0) / 1024.0) + " MB");
                        }
                        outputStream.write(data, 0, count);
                    }
                    // Shown before the hash check so the screen does not sit on the last size
                    // while a large file is verified.
                    publishProgress(getString(R.string.application_update_download_verifying));
                    // The hash check against the intent's file hash alone decides the result; a
                    // file that downloads fully but does not match is retried like a network
                    // error.
                    validated = SecurityUtils.validateFile(new File(apkUpdateLocation), applicationVersionUpdateIntentData.getFileHash());
                }
            } catch (Exception e) {
                // Kept so that, once the limit is reached, onPostExecute can show the exception
                // text rather than the generic failure text.
                downloadException = e;
                e.printStackTrace();
            } finally {
                // Streams are closed and the connection is dropped on every exit, including the
                // cancel return inside the loop; a failing close is only logged.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return validated;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Consecutive identical texts are skipped so the views are not rewritten for every
            // chunk.
            if (lastProgress != null && lastProgress.equals(values[0])) {
                // if it is the same value as the last, we do not need to update it
                return;
            }
            // Size strings contain "MB" and go to messageProgress together with the file name; any
            // other text, such as the verifying notice, replaces the main message and clears the
            // progress line.
            if (values[0].contains("MB")) {
                messageProgress.setText(values[0] + " (" + fileName + ")");
            } else {
                message.setText(values[0]);
                messageProgress.setText("");
            }
            lastProgress = values[0];
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.INVISIBLE);
            // A false result covers no network, a non-200 status, an exception, a cancel and a
            // hash mismatch alike.
            if (!result) {
                // download failed, try again (max. if not exceeded)
                currentAttempt += 1;
                // With the counter starting at 1, the first and second failures retry (2 and 3),
                // and the third makes it 4, which ends the flow here.
                if (currentAttempt > 3) {
                    // The redirect target is chosen now: RebootActivity if the device wrapper
                    // reports that a reboot is possible, otherwise StartActivity.
                    Class redirectTo = MainApplication.getDeviceWrapper().rebootPossible() ? RebootActivity.class : StartActivity.class;
                    messageError.setVisibility(View.VISIBLE);
                    if (downloadException != null) {
                        messageError.setText("Exception: " + downloadException.toString());
                    } else {
                        messageError.setText(R.string.application_update_download_verifying_failed);
                    }
                    // The redirect waits 30000 ms so the error text stays on screen before the
                    // activity is left.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ContextUtils.redirect(ApplicationVersionUpdateActivity.this, redirectTo);
                        }
                    }, 30000L);
                } else {
                    // A retry builds a new task because an AsyncTask instance can only execute
                    // once; its onPreExecute also picks a new file name.
                    applicationVersionUpdateDownloadTask = new ApplicationVersionUpdateDownloadTask(context);
                    applicationVersionUpdateDownloadTask.execute();
                }
            } else {
                // The device wrapper decides whether the app can install the APK itself through
                // the install task.
                if (MainApplication.getDeviceWrapper().applicationUpdatePossible()) {
                    applicationVersionUpdateInstallTask = new ApplicationVersionUpdateInstallTask(context);
                    applicationVersionUpdateInstallTask.execute();
                } else {
                    // Otherwise kiosk mode is switched off and, after 3000 ms, the verified APK is
                    // handed through an ACTION_VIEW intent with the package-archive MIME type to
                    // whatever activity handles it.
                    KioskUtils.setKioskMode(ApplicationVersionUpdateActivity.this, KioskMode.Off);
                    final File apkFile = new File(apkUpdateLocation);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                            startActivity(intent);
                        }
                    }, 3000L);
                }
            }
        }
    }

    /**
     * Generic install stage: it passes the downloaded file either to StartActivity or to
     * startUpdate.
     */
    private class ApplicationVersionUpdateInstallTask extends AsyncTask<Void, Void, Void> {

        Context context;

        public ApplicationVersionUpdateInstallTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            message.setText(context.getString(R.string.application_update_installing));
            messageProgress.setText("");
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // When the device wrapper requires it, the APK path is passed to StartActivity under
            // the INTENT_EXECUTE_APPLICATION_UPDATE extra and the update runs there; otherwise
            // startUpdate runs it from here.
            if (MainApplication.getDeviceWrapper().applicationUpdateFromStartActivityNeeded()) {
                // let the start activity execute the application update
                Bundle extras = new Bundle();
                extras.putString("INTENT_EXECUTE_APPLICATION_UPDATE", apkUpdateLocation);
                ContextUtils.redirect(ApplicationVersionUpdateActivity.this, StartActivity.class, extras);
            } else {
                ApplicationVersionUpdateActivity.startUpdate(ApplicationVersionUpdateActivity.this, apkUpdateLocation);
            }
            // Nothing is returned; success or failure of the install is not reported back to this
            // task.
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Only hides the progress bar; no further stage follows on this path.
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Installs an APK at the given path through the device wrapper; the generic install task calls
     * it, and it is public and static so other code can call it with an activity.
     */
    public static void startUpdate(Activity activity, String filePath) {
        try {
            Log.i("brightbooking-settings", "Updating application from location " + filePath);
            // Kiosk mode is switched off before the device wrapper starts the update.
            KioskUtils.setKioskMode(activity, KioskMode.Off);
            MainApplication.getDeviceWrapper().applicationUpdate(filePath);
        } catch(Exception e) {
            // Any exception from the update is logged and answered with a device reboot.
            Log.e("brightbooking-settings", "Something went wrong with application update: ", e);
            MainApplication.getDeviceWrapper().reboot();
        }
    }

    /**
     * Registers a "ElriNo" solution with the device's solutions API, pointing at the APK link;
     * the device then downloads and installs it itself. A failed run repeats both the list and the
     * insert/update calls.
     */
    private class ApplicationVersionUpdateIAdeaPreparingTask extends AsyncTask<Void, String, Boolean> {

        Context context;

        public ApplicationVersionUpdateIAdeaPreparingTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows currentAttempt out of 3, so retries of this stage are visible on screen.
            message.setText(context.getString(R.string.application_update_iadea_preparing, currentAttempt, 3));
            messageProgress.setText("");
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean validated = false;
            // With no network the run fails without calling the API and counts as one attempt.
            if (!NetworkUtils.isConnected(context)) { return validated; }

            try
            {
                // get list of current solutions installed
                Call<ArrayList<IAdeaSolutionsListResponse>> callSolutionsList = apiIAdea.SolutionsList();
                // execute() blocks until the response arrives, which is allowed here because
                // doInBackground runs off the main thread.
                Response<ArrayList<IAdeaSolutionsListResponse>> response = callSolutionsList.execute();
                // A null body, or any other exception in this block, lands in the catch and makes
                // the run fail.
                ArrayList<IAdeaSolutionsListResponse> solutionsListResponse = response.body();

                // get solution ElriNo so we know whether to insert or update
                boolean noEntryFound = true;
                // One entry with the fixed solution name is enough to switch the request from
                // insert to update.
                for (Iterator<IAdeaSolutionsListResponse> i = solutionsListResponse.iterator(); i.hasNext(); ) {
                    IAdeaSolutionsListResponse item = i.next();
                    if (item.Name.equals("ElriNo")) {
                        noEntryFound = false;
                        break;
                    }
                }

                // insert or update the ElriNo solution
                IAdeaSolutionsInsertUpdateRequest updateRequest = new IAdeaSolutionsInsertUpdateRequest();
                // The request carries one APK component with the app's package name, the version
                // code and name from the intent, the intent's file hash labelled as MD5, the same
                // download link as the generic path, and AllowUninstall false.
                updateRequest.Name = "ElriNo";
                updateRequest.Components = new IAdeaApplicationUpdateComponents();
                updateRequest.Components.ElriNoAPK = new IAdeaApplicationUpdateComponentElriNo();
                updateRequest.Components.ElriNoAPK.Type = "APK";
                updateRequest.Components.ElriNoAPK.PackageName = "com.elrino.brightbooking.display";
                updateRequest.Components.ElriNoAPK.VersionCode = applicationVersionUpdateIntentData.getVersionCode();
                updateRequest.Components.ElriNoAPK.VersionName = applicationVersionUpdateIntentData.getVersionName();
                updateRequest.Components.ElriNoAPK.Checksum = applicationVersionUpdateIntentData.getFileHash();
                updateRequest.Components.ElriNoAPK.ChecksumAlgorithm = "MD5";
                updateRequest.Components.ElriNoAPK.Link = applicationVersionUpdateIntentData.getDownloadLocation();
                updateRequest.Components.ElriNoAPK.AllowUninstall = false;

                // Insert when no entry with the fixed name exists, update otherwise; both return
                // the same response type.
                Call<IAdeaSolutionsQueryResponse> callSolutionsUpdate = noEntryFound ? apiIAdea.SolutionsInsert(updateRequest) : apiIAdea.SolutionsUpdate(updateRequest);
                Response<IAdeaSolutionsQueryResponse> updateResponse = callSolutionsUpdate.execute();
                IAdeaSolutionsQueryResponse solutionsQueryResponse = updateResponse.body();

                // Only the state SYNCING counts as accepted; any other state leaves validated
                // false and costs an attempt.
                if (solutionsQueryResponse.State.equals("SYNCING")) {
                    // we are good, let's continue
                    validated = true;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return validated;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.INVISIBLE);
            // A failure here counts against the same currentAttempt the progress polls use.
            if (!result) {
                // preparing failed, try again (max. if not exceeded)
                currentAttempt += 1;
                if (currentAttempt > 3) {
                    Class redirectTo = MainApplication.getDeviceWrapper().rebootPossible() ? RebootActivity.class : StartActivity.class;
                    messageError.setVisibility(View.VISIBLE);
                    // The same failure text as the download path is shown, since this path has no
                    // exception to report.
                    messageError.setText(R.string.application_update_download_verifying_failed);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ContextUtils.redirect(ApplicationVersionUpdateActivity.this, redirectTo);
                        }
                    }, 30000L);
                } else {
                    // A retry repeats both the list and the write call, so a solution inserted by
                    // a failed run is updated on the next one.
                    applicationVersionUpdateIAdeaPreparingTask = new ApplicationVersionUpdateIAdeaPreparingTask(context);
                    applicationVersionUpdateIAdeaPreparingTask.execute();
                }
            } else {
                // Once the device has accepted the solution, progress is followed by polling its
                // state.
                applicationVersionUpdateIAdeaProgressTask = new ApplicationVersionUpdateIAdeaProgressTask(context);
                applicationVersionUpdateIAdeaProgressTask.execute();
            }
        }
    }

    /**
     * Polls the device once per run for the "ElriNo" solution state. While Pending it
     * reschedules itself every 1 s with no upper limit on polls.
     */
    private class ApplicationVersionUpdateIAdeaProgressTask extends AsyncTask<Void, String, IAdeaProgressResult> {

        Context context;

        public ApplicationVersionUpdateIAdeaProgressTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The attempt count stays on screen during polling, because an Error result sends the
            // flow back to preparing and costs an attempt.
            message.setText(context.getString(R.string.application_update_iadea_processing, currentAttempt, 3));
            messageProgress.setText("");
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected IAdeaProgressResult doInBackground(Void... params) {
            // Pending is the default, so a known in-progress state only needs to publish text.
            IAdeaProgressResult result = IAdeaProgressResult.Pending;

            try
            {
                // query for the solution named ElriNo so we know progress / what to do
                IAdeaSolutionsQueryRequest queryRequest = new IAdeaSolutionsQueryRequest();
                // The query names the same solution that the preparing task inserted or updated.
                queryRequest.Name = "ElriNo";

                Call<IAdeaSolutionsQueryResponse> callSolutionsQuery = apiIAdea.SolutionQuery(queryRequest);
                Response<IAdeaSolutionsQueryResponse> updateResponse = callSolutionsQuery.execute();
                IAdeaSolutionsQueryResponse solutionsQueryResponse = updateResponse.body();

                // The state sits in nested fields of the body; a null anywhere along that chain
                // throws and the catch turns it into Error.
                switch (solutionsQueryResponse.Details.ComponentStatus.ElriNoAPK.State) {
                    // PENDING and the download, verify and install states all keep the result
                    // Pending, so the poll repeats.
                    case "PENDING":
                        break;
                    case "DOWNLOADING":
                    case "DOWNLOAD_PAUSED":
                    case "DOWNLOAD_PENDING":
                        // Progress arrives as a fraction and is shown rounded to a whole percent:
                        // 0.456 gives 45.6, rounded to 46, shown as "Downloading: 46%".
                        int download = (int) Math.round(solutionsQueryResponse.Details.ComponentStatus.ElriNoAPK.Progress * 100);
                        publishProgress("Downloading: " + download + "%");
                        break;
                    case "VERIFYING":
                        int verify = (int) Math.round(solutionsQueryResponse.Details.ComponentStatus.ElriNoAPK.Progress * 100);
                        publishProgress("Verifying: " + verify + "%");
                        break;
                    case "INSTALLING":
                        int install = (int) Math.round(solutionsQueryResponse.Details.ComponentStatus.ElriNoAPK.Progress * 100);
                        publishProgress("Installing: " + install + "%");
                        break;
                    // INSTALLED is the only state that yields Success.
                    case "INSTALLED":
                        publishProgress("INSTALLED");
                        result = IAdeaProgressResult.Success;
                        break;
                    // Any state not listed above ends the poll as Error and costs an attempt.
                    default:
                        result = IAdeaProgressResult.Error;
                        break;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                result = IAdeaProgressResult.Error;
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            String message = values[0];
            // The progress line is only rewritten when its text changes, since many polls report
            // the same percentage.
            if (!message.equals(messageProgress.getText().toString())) {
                messageProgress.setText(message);
            }
        }

        @Override
        protected void onPostExecute(IAdeaProgressResult result) {
            super.onPostExecute(result);
            switch (result) {
                case Pending:
                    // A new task instance is posted after 1000 ms, because an AsyncTask can only
                    // execute once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            applicationVersionUpdateIAdeaProgressTask = new ApplicationVersionUpdateIAdeaProgressTask(context);
                            applicationVersionUpdateIAdeaProgressTask.execute();
                        }
                    }, 1000L);
                    break;
                case Success:
                    // No further stage starts after Success; the INSTALLED text stays on screen.
                    progressBar.setVisibility(View.INVISIBLE);
                    break;
                case Error:
                    progressBar.setVisibility(View.INVISIBLE);
                    // An Error from polling counts against the same currentAttempt as the
                    // preparing task.
                    currentAttempt += 1;
                    if (currentAttempt > 3) {
                        Class redirectTo = MainApplication.getDeviceWrapper().rebootPossible() ? RebootActivity.class : StartActivity.class;
                        messageError.setVisibility(View.VISIBLE);
                        messageError.setText(R.string.application_update_download_verifying_failed);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ContextUtils.redirect(ApplicationVersionUpdateActivity.this, redirectTo);
                            }
                        }, 30000L);
                    } else {
                        // The retry goes back to preparing, so the solution is written again
                        // before polling resumes.
                        applicationVersionUpdateIAdeaPreparingTask = new ApplicationVersionUpdateIAdeaPreparingTask(context);
                        applicationVersionUpdateIAdeaPreparingTask.execute();
                    }
                    break;
            }
        }
    }

    /**
     * First token-based stage: it asks the device API to download the APK into a folder and stores
     * the token used to poll that download.
     */
    private class ApplicationVersionUpdateProDvxNonRootedDownloadFileTask extends AsyncTask<Void, String, Boolean> {

        Context context;

        public ApplicationVersionUpdateProDvxNonRootedDownloadFileTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows currentAttempt out of 3; later token-based stages restart here after an error,
            // so the count shown reflects all of them.
            message.setText(context.getString(R.string.application_update_downloading, currentAttempt, 3));
            messageProgress.setText("");
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean validated = false;

            // Clean update location
            ApplicationVersionUpdateActivity.cleanUpdateLocation(context);

            String downloadLocation = applicationVersionUpdateIntentData.getDownloadLocation();
            String savePath = ApplicationVersionUpdateActivity.getUpdateLocationBasePath(context);

            // Special case for ANDROID10_SL: try to enforce download to Downloads directory by adding a name
            boolean isAndroid10SL = ManufacturerUtils.isProDvxWithProDvxApiSupport10SLBe();
            // On these devices the link gets a forcedFileName parameter and the save path becomes
            // /sdcard/Download instead of the updates directory.
            if (isAndroid10SL) {
                boolean hasQuestionMark = downloadLocation.contains("?");
                // A link that already has a query gets "&", any other gets "?", so a link without
                // a query ends up with "?forcedFileName=latest.apk" appended.
                String firstParamPrefix = hasQuestionMark ? "&" : "?";
                String fileName = "latest.apk";

                downloadLocation += firstParamPrefix + "forcedFileName=" + fileName;
                savePath = "/sdcard/Download";
            }

            try {
                // The link and the save path are both URL-encoded as UTF-8 before DownloadFile is
                // called; the device does the download itself and answers with a token.
                Call<ProDvxNonRootedDownloadFileResponse> callDownloadFile = apiProDvxNonRooted.DownloadFile(URLEncoder.encode(downloadLocation, StandardCharsets.UTF_8.toString()), URLEncoder.encode(savePath, StandardCharsets.UTF_8.toString()));
                Response<ProDvxNonRootedDownloadFileResponse> response = callDownloadFile.execute();
                ProDvxNonRootedDownloadFileResponse content = response.body();
                // A null body leaves validated false and counts as a failed attempt.
                if (content != null) {
                    // Any status other than "Error" counts as accepted and stores the token for
                    // the progress task.
                    if (!content.Status.equals("Error")) {
                        downloadTokenProDvxNonRooted = content.DownloadToken;
                        validated = true;
                    } else {
                        // The device's status text is logged as the exception message; the run
                        // still fails and costs an attempt.
                        Log.e("brightbooking-settings","Application update failed", new Exception(content.StatusText));
                    }
                }
            } catch (Exception e) {
                // An exception, including an encoding or network failure, counts as a failed
                // attempt without any logging.
                return false;
            }
            return validated;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.INVISIBLE);
            // An accepted request starts polling; the progress task keeps the downloading text as
            // the main message.
            if (result) {
                applicationVersionUpdateProDvxNonRootedDownloadProgressTask = new ApplicationVersionUpdateProDvxNonRootedDownloadProgressTask(context);
                applicationVersionUpdateProDvxNonRootedDownloadProgressTask.execute();
            } else {
                // download failed, try again (max. if not exceeded)
                currentAttempt += 1;
                // Same limit as the other stages: the third failure brings the counter to 4 and
                // ends the flow after 30000 ms.
                if (currentAttempt > 3) {
                    Class redirectTo = MainApplication.getDeviceWrapper().rebootPossible() ? RebootActivity.class : StartActivity.class;
                    messageError.setVisibility(View.VISIBLE);
                    messageError.setText(R.string.application_update_download_verifying_failed);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ContextUtils.redirect(ApplicationVersionUpdateActivity.this, redirectTo);
                        }
                    }, 30000L);
                } else {
                    // A retry builds a new request task, which cleans the directory and asks for
                    // the download again.
                    applicationVersionUpdateProDVXNonRootedDownloadFileTask = new ApplicationVersionUpdateProDvxNonRootedDownloadFileTask(context);
                    applicationVersionUpdateProDVXNonRootedDownloadFileTask.execute();
                }
            }
        }
    }

    /**
     * Polls the device for the state of the download named by the stored token and decides whether
     * to poll again, install, or restart.
     */
    private class ApplicationVersionUpdateProDvxNonRootedDownloadProgressTask extends AsyncTask<Void, String, ProDvxNonRootedProgressResult> {

        Context context;

        public ApplicationVersionUpdateProDvxNonRootedDownloadProgressTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the progress line is cleared; the main message keeps the downloading text set
            // by the request task.
            messageProgress.setText("");
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ProDvxNonRootedProgressResult doInBackground(Void... params) {
            ProDvxNonRootedProgressResult result = ProDvxNonRootedProgressResult.Pending;
            try
            {
                Call<ProDvxNonRootedDownloadInfoResponse> callGetDownloadInfo = apiProDvxNonRooted.GetDownloadInfo(downloadTokenProDvxNonRooted);
                Response<ProDvxNonRootedDownloadInfoResponse> callGetDownloadInfoResponse = callGetDownloadInfo.execute();
                ProDvxNonRootedDownloadInfoResponse downloadInfoResponse = callGetDownloadInfoResponse.body();
                if (downloadInfoResponse != null) {
                    // A switch on a null status throws, and the catch below turns that into Error.
                    switch(downloadInfoResponse.DownloadStatus) {
                        case "PROGRESS":
                            // The percentage is shown as the device sends it; the log line also
                            // records the file size.
                            publishProgress("Downloading: " + downloadInfoResponse.DownloadProgress + "%");
                            Log.i("brightbooking-settings", String.format("Application update download progress: %s/%s", downloadInfoResponse.DownloadProgress, downloadInfoResponse.DownloadFileSize));
                            break;
                        // CHECKED still keeps polling until the device reports FINISHED.
                        case "CHECKED":
                            publishProgress("Checked");
                            result = ProDvxNonRootedProgressResult.Pending;
                            Log.i("brightbooking-settings", "Application update download file checked");
                            break;
                        case "FINISHED":
                            publishProgress(String.format("Download completed to path: %s", downloadInfoResponse.DownloadFilePath));
                            // The reported path is stored before the hash check because the
                            // install stage sends this same path to the device.
                            downloadFilePathProDvxNonRooted = downloadInfoResponse.DownloadFilePath;
                            publishProgress(getString(R.string.application_update_download_verifying));
                            // The hash of the file at the reported path is compared with the
                            // intent's hash; only a match lets the flow install.
                            if (SecurityUtils.validateFile(new File(downloadFilePathProDvxNonRooted), applicationVersionUpdateIntentData.getFileHash())) {
                                result = ProDvxNonRootedProgressResult.Success;
                            } else {
                                publishProgress("Download verification failed");
                                Log.e("brightbooking-settings", "Application update download verification failed for path " + downloadFilePathProDvxNonRooted);
                                result = ProDvxNonRootedProgressResult.Error;
                            }
                            break;
                        case "ERROR":
                            publishProgress("Download failed");
                            Log.e("brightbooking-settings","Download progress failed", new Exception(downloadInfoResponse.StatusText));
                            result = ProDvxNonRootedProgressResult.Error;
                            break;
                        default:
                            // The unknown value is shown on the progress line so it stays visible
                            // while polling continues.
                            publishProgress("Unknown status: " + downloadInfoResponse.DownloadStatus);
                            result = ProDvxNonRootedProgressResult.Pending; // if unknown, continue and wait for recognized response
                            Log.w("brightbooking-settings","Unexpected download status: " + downloadInfoResponse.DownloadStatus + " (but we will wait for recognized response)", null);
                            break;
                    }
                } else {
                    // A null body ends the poll as Error and costs an attempt.
                    result = ProDvxNonRootedProgressResult.Error;
                }
            }
            catch (Exception e)
            {
                result = ProDvxNonRootedProgressResult.Error;
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            String message = values[0];
            if (!message.equals(messageProgress.getText().toString())) {
                messageProgress.setText(message);
            }
        }

        @Override
        protected void onPostExecute(ProDvxNonRootedProgressResult result) {
            super.onPostExecute(result);
            switch (result) {
                case Pending:
                    // Each Pending result posts a new task after 1000 ms with no limit on the
                    // number of polls.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            applicationVersionUpdateProDvxNonRootedDownloadProgressTask = new ApplicationVersionUpdateProDvxNonRootedDownloadProgressTask(context);
                            applicationVersionUpdateProDvxNonRootedDownloadProgressTask.execute();
                        }
                    }, 1000L);
                    break;
                case Success:
                    // A verified download moves straight on to the install request.
                    applicationVersionUpdateProDvxNonRootedInstallAppTask = new ApplicationVersionUpdateProDvxNonRootedInstallAppTask(context);
                    applicationVersionUpdateProDvxNonRootedInstallAppTask.execute();
                    Log.i("brightbooking-settings", "Successful download");
                    break;
                case Error:
                    // Error restarts from the download request, not from this poll, so a new
                    // download and a new token are obtained.
                    progressBar.setVisibility(View.INVISIBLE);
                    currentAttempt += 1;
                    if (currentAttempt > 3) {
                        Class redirectTo = MainApplication.getDeviceWrapper().rebootPossible() ? RebootActivity.class : StartActivity.class;
                        messageError.setVisibility(View.VISIBLE);
                        messageError.setText(R.string.application_update_download_verifying_failed);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ContextUtils.redirect(ApplicationVersionUpdateActivity.this, redirectTo);
                            }
                        }, 30000L);
                    } else {
                        applicationVersionUpdateProDVXNonRootedDownloadFileTask = new ApplicationVersionUpdateProDvxNonRootedDownloadFileTask(context);
                        applicationVersionUpdateProDVXNonRootedDownloadFileTask.execute();
                    }
                    break;
            }
            // The bar is hidden after every outcome, including Pending; the next task's
            // onPreExecute shows it again.
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Asks the device API to install the verified file silently and stores the install token for
     * the check that follows.
     */
    private class ApplicationVersionUpdateProDvxNonRootedInstallAppTask extends AsyncTask<Void, String, ProDvxNonRootedProgressResult> {

        Context context;

        public ApplicationVersionUpdateProDvxNonRootedInstallAppTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            message.setText(context.getString(R.string.application_update_installing));
            messageProgress.setText("");
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ProDvxNonRootedProgressResult doInBackground(Void... params) {
            // Error is the default, so a null body or an unrecognised status counts as a failed
            // attempt.
            ProDvxNonRootedProgressResult result = ProDvxNonRootedProgressResult.Error;
            try
            {
                boolean silentInstall = true;
                // The device's own download path is passed as it is, with silentInstall set to
                // true.
                Call<ProDvxNonRootedInstallResponse> callInstallFile = apiProDvxNonRooted.InstallFile(downloadFilePathProDvxNonRooted, silentInstall);
                Response<ProDvxNonRootedInstallResponse> installFileResponse = callInstallFile.execute();
                ProDvxNonRootedInstallResponse installFileContent = installFileResponse.body();
                if (installFileContent != null) {
                    // Only "OK" yields Success; statuses other than OK and Error match no case and
                    // keep the default Error.
                    switch (installFileContent.Status) {
                        case "OK":
                            publishProgress("Starting installation successful.");
                            result = ProDvxNonRootedProgressResult.Success;
                            // The token is needed by the install info task, which runs next only
                            // on Success.
                            installTokenProDvxNonRooted = installFileContent.InstallToken;
                            Log.i("brightbooking-settings", "Application update installation started successfully");
                            break;
                        case "Error":
                            publishProgress("Starting installation failed");
                            Log.e("brightbooking-settings","Application update installation failed to start", new Exception(installFileContent.StatusText));
                            result = ProDvxNonRootedProgressResult.Error;
                            break;
                    }
                }
            }
            catch (Exception e)
            {
                result = ProDvxNonRootedProgressResult.Error;
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            String message = values[0];
            if (!message.equals(messageProgress.getText().toString())) {
                messageProgress.setText(message);
            }
        }

        @Override
        protected void onPostExecute(ProDvxNonRootedProgressResult result) {
            super.onPostExecute(result);
            switch (result) {
                case Pending:
                    // should never happen
                    break;
                case Success:
                    // An accepted install request is followed by one install-info check.
                    applicationVersionUpdateProDvxNonRootedInstallInfoTask = new ApplicationVersionUpdateProDvxNonRootedInstallInfoTask(context);
                    applicationVersionUpdateProDvxNonRootedInstallInfoTask.execute();
                    break;
                case Error:
                    // Error restarts the whole path from the download request, because the install
                    // stage has no retry of its own.
                    progressBar.setVisibility(View.INVISIBLE);
                    currentAttempt += 1;
                    if (currentAttempt > 3) {
                        Class redirectTo = MainApplication.getDeviceWrapper().rebootPossible() ? RebootActivity.class : StartActivity.class;
                        messageError.setVisibility(View.VISIBLE);
                        // Once past the limit the installing-failed text is shown instead of the
                        // download text.
                        messageError.setText(R.string.application_update_installing_failed);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ContextUtils.redirect(ApplicationVersionUpdateActivity.this, redirectTo);
                            }
                        }, 30000L);
                    } else {
                        // The restart cleans the directory and requests the file again before
                        // another install.
                        applicationVersionUpdateProDVXNonRootedDownloadFileTask = new ApplicationVersionUpdateProDvxNonRootedDownloadFileTask(context);
                        applicationVersionUpdateProDVXNonRootedDownloadFileTask.execute();
                    }
                    break;
            }
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Checks the install token once instead of polling; its result is final for this attempt.
     */
    private class ApplicationVersionUpdateProDvxNonRootedInstallInfoTask extends AsyncTask<Void, String, ProDvxNonRootedProgressResult> {

        Context context;

        public ApplicationVersionUpdateProDvxNonRootedInstallInfoTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The main message switches to the install-verifying text while the check runs.
            message.setText(context.getString(R.string.application_update_installing_verifying));
            messageProgress.setText("");
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ProDvxNonRootedProgressResult doInBackground(Void... params) {
            // Error is the default, so a null body or any status other than OK or Error counts as
            // a failed attempt.
            ProDvxNonRootedProgressResult result = ProDvxNonRootedProgressResult.Error;
            try
            {
                // Uses the token stored by the install request; it is sent once, with no repeat
                // while the install is still running.
                Call<ProDvxNonRootedInstallInfoResponse> callInstallInfo = apiProDvxNonRooted.GetInstallInfo(installTokenProDvxNonRooted);
                Response<ProDvxNonRootedInstallInfoResponse> callInstallInfoResponse = callInstallInfo.execute();
                ProDvxNonRootedInstallInfoResponse installInfoResponse = callInstallInfoResponse.body();
                if (installInfoResponse != null) {
                    switch(installInfoResponse.Status) {
                        case "OK":
                            publishProgress("Installation successful.");
                            result = ProDvxNonRootedProgressResult.Success;
                            // The package name the device reports is logged together with the
                            // success.
                            Log.i("brightbooking-settings","Application update installed successfully for package " + installInfoResponse.PackageName);
                            break;
                        case "Error":
                            publishProgress("Starting installation failed");
                            Log.e("brightbooking-settings","Application update installation failed", new Exception(installInfoResponse.StatusText));
                            result = ProDvxNonRootedProgressResult.Error;
                            break;
                    }
                }
            } catch (Exception e) {
                result = ProDvxNonRootedProgressResult.Error;
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            String message = values[0];
            if (!message.equals(messageProgress.getText().toString())) {
                messageProgress.setText(message);
            }
        }

        @Override
        protected void onPostExecute(ProDvxNonRootedProgressResult result) {
            super.onPostExecute(result);
            switch (result) {
                case Pending:
                    // should never happen
                    break;
                case Success:
                    // No further stage follows a successful check; the success text stays on the
                    // progress line.
                    break;
                case Error:
                    progressBar.setVisibility(View.INVISIBLE);
                    // A failed check counts against the same currentAttempt as the download and
                    // install stages.
                    currentAttempt += 1;
                    if (currentAttempt > 3) {
                        Class redirectTo = MainApplication.getDeviceWrapper().rebootPossible() ? RebootActivity.class : StartActivity.class;
                        messageError.setVisibility(View.VISIBLE);
                        messageError.setText(R.string.application_update_installing_failed);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ContextUtils.redirect(ApplicationVersionUpdateActivity.this, redirectTo);
                            }
                        }, 30000L);
                    } else {
                        // A restart after a failed install check goes back to the download
                        // request, so the file is fetched, verified and installed again.
                        applicationVersionUpdateProDVXNonRootedDownloadFileTask = new ApplicationVersionUpdateProDvxNonRootedDownloadFileTask(context);
                        applicationVersionUpdateProDVXNonRootedDownloadFileTask.execute();
                    }
                    break;
            }
            // The bar is hidden whatever the outcome; a restart's onPreExecute shows it again.
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

}
