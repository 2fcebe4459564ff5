/*
 * Shows a device activation code and its QR image while repeatedly checking with the platform
 * until the device is activated, then moves on to StartActivity. onResume turns on kiosk and
 * screen modes, starts the local Webserver and calls checkAuthentication, which refreshes the code
 * display and posts checkAuthenticationRunnable on the handler. The runnable rebuilds the Retrofit
 * APIs and, from stored preferences, chooses one step: request a code, exchange it for an access
 * token, fetch the web app URL, or redirect. Each step runs as an AsyncTask held in
 * activationTask, whose onPostExecute posts the next check either at once or after the one-minute
 * interval. redirecting, also called from onPause, removes pending checks, drops the current
 * task's result and stops the Webserver.
 */
package com.elrino.brightbooking.display.activities.general;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.activities._base.SidebarActivity;
import com.elrino.brightbooking.display.api.IApiDefinitionActivation;
import com.elrino.brightbooking.display.api.IApiDefinitionAuthenticationEntry;
import com.elrino.brightbooking.display.api.IApiDefinitionAuthenticationTenant;
import com.elrino.brightbooking.display.api.IApiDefinitionBase;
import com.elrino.brightbooking.display.api.IApiDefinitionDevices;
import com.elrino.brightbooking.display.api.retrofit.RetrofitInterceptorPlatformAuthentication;
import com.elrino.brightbooking.display.api.retrofit.RetrofitWrapper;
import com.elrino.brightbooking.display.application.core.KioskMode;
import com.elrino.brightbooking.display.application.core.ScreenMode;
import com.elrino.brightbooking.display.common.ActivationAction;
import com.elrino.brightbooking.display.common.ActivationActionType;
import com.elrino.brightbooking.display.common.DeviceActivationCodeGenerate;
import com.elrino.brightbooking.display.common.TenantType;
import com.elrino.brightbooking.display.services.ActivationService;
import com.elrino.brightbooking.display.services.watchdog.WatchdogManager;
import com.elrino.brightbooking.display.special.IRedirectListener;
import com.elrino.brightbooking.display.special.Webserver;
import com.elrino.brightbooking.display.utils.ContextUtils;
import com.elrino.brightbooking.display.utils.KioskUtils;
import com.elrino.brightbooking.display.utils.SettingsUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;

import org.joda.time.DateTime;

import retrofit2.Response;
import retrofit2.Retrofit;

public class ActivationWaitingForActivationActivity extends SidebarActivity implements IRedirectListener {

    /**
     * Created in onCreate with the no-argument constructor, so posted checks run on the thread
     * that created the activity, which is the main thread.
     */
    Handler checkAuthenticationHandler;

    Runnable checkAuthenticationRunnable;

    /**
     * The only task whose result is acted on; each task's onPostExecute compares itself with this
     * field and returns early otherwise, and redirecting sets it to null.
     */
    AsyncTask<?, ?, ?> activationTask;

    /**
     * Delay in milliseconds, 60000, used when a step finished without progress and should be
     * retried later.
     */
    Long checkAuthenticationInterval = TimeUnit.MINUTES.toMillis(1);

    Webserver webserver;

    TextView activationCodeTitle;
    TextView activationCodeValue;
    TextView activationCodeValidTill;
    ImageView activationCodeBarcode;

    ProgressBar progressBar;

    IApiDefinitionBase baseApi;
    IApiDefinitionAuthenticationEntry authenticationEntryApi;
    IApiDefinitionAuthenticationTenant authenticationTenantApi;
    IApiDefinitionDevices devicesApi;
    IApiDefinitionActivation activationApi;

    Retrofit retrofit;

    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_activation_waiting_for_activation);

        webserver = Webserver.getInstance();

        final boolean debug = ContextUtils.inDebug(ActivationWaitingForActivationActivity.this);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        activationCodeTitle = this.findViewById(R.id.activationCodeTitle);
        activationCodeValue = this.findViewById(R.id.activationCodeValue);
        activationCodeValidTill = this.findViewById(R.id.activationCodeValidTill);
        activationCodeBarcode = this.findViewById(R.id.activationCodeBarcode);

        progressBar = this.findViewById(R.id.progressBar);

        checkAuthenticationRunnable = new Runnable() {
            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The APIs are rebuilt on every pass, and the tasks below read these
                        // fields, so they must be assigned before a task is constructed.
                        retrofit = RetrofitWrapper.CreateWithPlatformAuthenticationInterceptor();
                        baseApi = retrofit.create(IApiDefinitionBase.class);
                        authenticationEntryApi = retrofit.create(IApiDefinitionAuthenticationEntry.class);
                        authenticationTenantApi = retrofit.create(IApiDefinitionAuthenticationTenant.class);
                        devicesApi = retrofit.create(IApiDefinitionDevices.class);
                        activationApi = retrofit.create(IApiDefinitionActivation.class);

                        // Steps are tried in order: no stored code, then no token, then a
                        // MeetWorkVisit tenant without a web app URL; a tenant type that was never
                        // stored counts as MeetWorkVisit.
                        String activationCode = sharedPreferences.getString(getString(R.string.shared_preferences_activation_code), "");
                        updateActivationCodeTextViews();

                        if (activationCode.equals("")) {

                            activationTask = new RequestActivationCodeTask(ActivationWaitingForActivationActivity.this).execute();

                        } else {

                            if (RetrofitInterceptorPlatformAuthentication.getToken(ActivationWaitingForActivationActivity.this) == null) {

                                activationTask = new RequestAccessTokenWithActivationCodeTask(ActivationWaitingForActivationActivity.this).execute();

                            } else if (TenantType.Companion.fromInt(sharedPreferences.getInt(getString(R.string.shared_preferences_tenant_type), TenantType.MeetWorkVisit.getValue())) == TenantType.MeetWorkVisit
                                    && sharedPreferences.getString(getString(R.string.shared_preferences_web_app_url), "").equals("")) {

                                // Only MeetWorkVisit tenants need the web app URL; other tenant
                                // types with a token go straight to the redirect.
                                activationTask = new RequestWebAppUrlTask(ActivationWaitingForActivationActivity.this).execute();

                            } else {

                                // Reached once a code and token exist and any needed web app URL
                                // is stored.
                                ContextUtils.redirect(ActivationWaitingForActivationActivity.this, StartActivity.class);
                            }
                        }
                    }
                });
            }
        };

        // Both the runnable and the handler must exist before onResume calls checkAuthentication.
        checkAuthenticationHandler = new Handler();
    }

    /**
     * Reads the stored code and its valid-till string, clears a code whose date has passed, and
     * shows either the code with its QR image or the requesting text. A valid-till string that
     * fails to parse is swallowed by the catch, so the date line and Webserver details are left
     * unchanged, as they are when no date is stored.
     */
    private void updateActivationCodeTextViews() {

        String activationCode = sharedPreferences.getString(getString(R.string.shared_preferences_activation_code), "");

        DateTime validTill = null;

        try {

            if (!sharedPreferences.getString(getString(R.string.shared_preferences_activation_code_valid_till), "").equals("")) {

                validTill = new DateTime(sharedPreferences.getString(getString(R.string.shared_preferences_activation_code_valid_till), ""));

                if (validTill != null && validTill.isBeforeNow()) {

                    activationCode = "";

                    // commit writes synchronously, so the next pass of the runnable reads an empty
                    // code and requests a new one.
                    sharedPreferences.edit().putString(getString(R.string.shared_preferences_activation_code), "").commit();
                }
            }

        } catch (Exception e) {}

        if (activationCode.equals("")) {

            activationCodeValue.setText(R.string.activation_code_requesting);
            // Resource id 0 clears the image view.
            activationCodeBarcode.setImageResource(0);

            // The valid-till date is only shown together with an activation code
            validTill = null;
        } else {

            activationCodeValue.setText(activationCode);
            // A 63 by 63 pixel QR image.
            activationCodeBarcode.setImageBitmap(createBarcodeBitmap(activationCode, 63));

            Log.i("brightbooking-context", "Activation code: " + activationCode);
        }

        if (validTill != null) {
            // Formats the date with the device's locale date format before inserting it into the
            // string resource.
            String validTillFormatted = getString(R.string.activation_code_valid_till, android.text.format.DateFormat.getDateFormat(this).format(validTill.toDate()));
            activationCodeValidTill.setText(validTillFormatted);

            // Hands the code and formatted date to the Webserver; when no valid date is shown this
            // call is skipped and earlier details stay in place.
            Webserver.setActivationCodeDetails(false, activationCode, validTillFormatted);
        }
    }

    /**
     * Encodes the code as a QR matrix of the requested size and copies it pixel by pixel into a
     * new bitmap. For 63 this is 63 times 63, or 3969, setPixel calls. Any encoding failure is
     * printed and null is returned.
     */
    private Bitmap createBarcodeBitmap(String code, int sizeAndHeight) {

        Bitmap bitmap = null;

        try {

            MultiFormatWriter writer = new MultiFormatWriter();
            Map<EncodeHintType,Object> hintMap = new HashMap<EncodeHintType,Object>();
            // Low error correction and a zero margin fit the most data modules into the small
            // square.
            hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            hintMap.put(EncodeHintType.MARGIN, 0);

            // Uri.encode percent-escapes characters outside the URI unreserved set, so the QR
            // holds the escaped form of the code.
            BitMatrix matrix = writer.encode(Uri.encode(code), BarcodeFormat.QR_CODE, sizeAndHeight, sizeAndHeight, hintMap);

            bitmap = Bitmap.createBitmap(sizeAndHeight, sizeAndHeight, Bitmap.Config.ARGB_8888);

            for (int x = 0; x < sizeAndHeight; x++) {
                for (int y = 0; y < sizeAndHeight; y++) {
                    // Set modules become opaque black; the value 0 is fully transparent in ARGB,
                    // so the view's background shows through.
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : 0);
                }
            }

        } catch (Exception e) { e.printStackTrace(); }

        return bitmap;
    }

    @Override
    protected void onResume() {
        super.onResume();

        KioskUtils.setKioskMode(ActivationWaitingForActivationActivity.this, KioskMode.On);

        SettingsUtils.screenMode(ActivationWaitingForActivationActivity.this, ScreenMode.On);

        // Starts polling immediately each time the activity becomes visible.
        checkAuthentication();

        WatchdogManager.triggerWaitingForActivation(ActivationWaitingForActivationActivity.this);

        webserver.start();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops polling and the Webserver while the activity is not in front; onResume starts both
        // again.
        redirecting();
    }

    public void checkAuthentication() {
        checkAuthentication(0L);
    }

    /**
     * delay is in milliseconds and is passed straight to postDelayed.
     */
    public void checkAuthentication(Long delay) {

        updateActivationCodeTextViews();

        checkAuthenticationHandler.postDelayed(checkAuthenticationRunnable, delay);
    }

    @Override
    public void redirecting() {

        // A null token removes every pending callback and message on this handler, including
        // checkAuthenticationRunnable.
        checkAuthenticationHandler.removeCallbacksAndMessages(null);
        // Running tasks are not cancelled; their network calls finish, but onPostExecute then
        // ignores the result.
        activationTask = null;

        webserver.stop();
    }




    /**
     * Asks the platform for a new activation code and stores it with its valid-till date.
     */
    private class RequestActivationCodeTask extends AsyncTask<Void, Integer, ActivationAction> {

        private Context context;

        public RequestActivationCodeTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ActivationAction doInBackground(Void... params) {

            try {

                // A failed response whose X-TenantType header equals the View tenant value selects
                // the View endpoint; any other outcome selects the MeetWorkVisit or Entry
                // endpoint.
                Response<Void> resposeIsAuthenticationEntryTenant = authenticationEntryApi.Available().execute();

                Response<?> responseActivationCodeGenerate = null;

                Headers headers = resposeIsAuthenticationEntryTenant.headers();

                if (!resposeIsAuthenticationEntryTenant.isSuccessful() && java.util.Objects.equals(headers.get("X-TenantType"), Integer.toString(TenantType.View.getValue()))) {

                    responseActivationCodeGenerate = activationApi.getViewActivationCode().execute();

                } else {

                    responseActivationCodeGenerate = activationApi.getMwvOrEntryActivationCode().execute();
                }

                // Any status other than 200 stores nothing and asks for a retry after the
                // interval.
                if (responseActivationCodeGenerate != null && responseActivationCodeGenerate.code() == 200) {

                    String activationCode;

                    // Repeats the earlier condition so the cast matches the endpoint that was
                    // called: the View endpoint returns a DeviceActivationCodeGenerate object, the
                    // other a plain string.
                    if (!resposeIsAuthenticationEntryTenant.isSuccessful() && java.util.Objects.equals(headers.get("X-TenantType"), Integer.toString(TenantType.View.getValue()))) {

                        activationCode = ((DeviceActivationCodeGenerate)responseActivationCodeGenerate.body()).getCode();

                    } else {

                        activationCode = ((String)responseActivationCodeGenerate.body());
                    }

                    // A missing header is stored as an empty string, which
                    // updateActivationCodeTextViews treats as no expiry.
                    String validTill = responseActivationCodeGenerate.headers().get("OwinContextDisplayActivationCodeValidTill");
                    if (validTill == null) validTill = "";

                    // Committed synchronously before returning, so the immediate next check finds
                    // the code and moves on to the token step.
                    sharedPreferences.edit()
                            .putString(context.getString(R.string.shared_preferences_activation_code), activationCode)
                            .putString(getString(R.string.shared_preferences_activation_code_valid_till), validTill)
                            .commit();
                    return new ActivationAction(ActivationActionType.CheckAuthentication);
                }

                return new ActivationAction(ActivationActionType.CheckAuthenticationInterval);

            } catch (Exception e) {
                e.printStackTrace();
                // The exception is kept in the action so onPostExecute can hand it to the error
                // handler.
                return new ActivationAction(ActivationActionType.ErrorHandling, e);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(ActivationAction action) {
            super.onPostExecute(action);

            // Ignores results that arrive after redirecting or after a newer task has replaced
            // this one.
            if (activationTask != this)
                return;

            progressBar.setVisibility(View.INVISIBLE);

            switch (action.type) {
                case CheckAuthentication:
                    checkAuthentication();
                    break;
                case CheckAuthenticationInterval:
                    checkAuthentication(checkAuthenticationInterval);
                    break;
                case ErrorHandling:
                    // No further check is posted from this branch.
                    ContextUtils.errorHandlingRequestException(ActivationWaitingForActivationActivity.this, action.exception);
                    break;
            }
        }
    }


    /**
     * Exchanges the stored activation code for an access token through ActivationService, which
     * chooses the follow-up action.
     */
    private class RequestAccessTokenWithActivationCodeTask extends AsyncTask<Void, Integer, ActivationAction> {

        private ActivationService activationService;

        public RequestAccessTokenWithActivationCodeTask(Context context) {

            // The service receives the API instances that exist when the task is built, which are
            // the ones the runnable has just created.
            activationService = new ActivationService(context, authenticationEntryApi, devicesApi, sharedPreferences, baseApi);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ActivationAction doInBackground(Void... params) {

            try {

                return activationService.requestAccessToken();

            } catch (Exception e) {
                e.printStackTrace();
                return new ActivationAction(ActivationActionType.ErrorHandling, e);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(ActivationAction action) {
            super.onPostExecute(action);

            if (activationTask != this)
                return;

            progressBar.setVisibility(View.INVISIBLE);

            switch (action.type) {
                case CheckAuthentication:
                    checkAuthentication();
                    break;
                case CheckAuthenticationInterval:
                    checkAuthentication(checkAuthenticationInterval);
                    break;
                case ErrorHandling:
                    ContextUtils.errorHandlingRequestException(ActivationWaitingForActivationActivity.this, action.exception);
                    break;
            }
        }
    }

    /**
     * Fetches the web app URL and returns the raw response, leaving status handling to
     * onPostExecute.
     */
    private class RequestWebAppUrlTask extends AsyncTask<Void, Integer, Response> {

        Context context;

        public RequestWebAppUrlTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Response doInBackground(Void... voids) {

            try {

                return devicesApi.GetWebAppUrl().execute();

            } catch (Exception e) {
                e.printStackTrace();

                // After an exception the task returns null, which onPostExecute treats as nothing
                // to do.
                ContextUtils.errorHandlingRequestException(ActivationWaitingForActivationActivity.this, e);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Response response) {
            super.onPostExecute(response);

            if (activationTask != this)
                return;

            progressBar.setVisibility(View.INVISIBLE);

            // A null response posts no further check from this task; polling starts again on the
            // next onResume.
            if (response != null) {

                if (response.code() == 200) {

                    // The body is stored as the web app URL, so the immediate next check reaches
                    // the redirect.
                    sharedPreferences.edit().putString(getString(R.string.shared_preferences_web_app_url), (String)response.body()).commit();
                    checkAuthentication();

                } else {

                    checkAuthentication(checkAuthenticationInterval);
                }
            }
        }
    }
}
