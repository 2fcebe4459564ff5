/*
 * Hosts the booking web app inside either a GeckoView or an Android WebView and bridges it to the
 * device. The page sends named messages through a WebCommunicationReceiver, and handlers here
 * drive the status LED, keyboard resize mode, NFC forwarding, heartbeat scheduling and a
 * ControlCore, replying through the browser's web communication sender. Lifecycle callbacks come
 * in pairs: unless a wake lock is active, onStart/onStop start and stop the heartbeat tasks, a
 * 15-second nested heartbeat timer and two background threads, while onResume/onPause enable and
 * disable NFC dispatch and the vendor NFC broadcast receivers. A non-cancelable progress dialog
 * covers the page until the web app reports a nested heartbeat, and the timer redirects to
 * ErrorActivity if those heartbeats stop.
 */
package com.elrino.brightbooking.display.activities.views.webApp;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.activities.general.ErrorActivity;
import com.elrino.brightbooking.display.activities.views.base.ViewBaseActivity;
import com.elrino.brightbooking.display.activities.views.webApp.communication.CommunicationType;
import com.elrino.brightbooking.display.activities.views.webApp.communication.receive.WebCommunicationReceiver;
import com.elrino.brightbooking.display.activities.views.webApp.communication.receive.model.JavascriptDataBoolean;
import com.elrino.brightbooking.display.activities.views.webApp.communication.receive.model.JavascriptDataCommunicationSetup;
import com.elrino.brightbooking.display.activities.views.webApp.communication.receive.model.JavascriptDataNfc;
import com.elrino.brightbooking.display.activities.views.webApp.communication.receive.model.JavascriptDataString;
import com.elrino.brightbooking.display.activities.views.webApp.control.ControlCoreLogListener;
import com.elrino.brightbooking.display.activities.views.webApp.control.ControlGroupStateListener;
import com.elrino.brightbooking.display.activities.views.webApp.nestedProcesses.ControlTcpServer;
import com.elrino.brightbooking.display.activities.views.webApp.nestedProcesses.LogcatReader;
import com.elrino.brightbooking.display.activities.views.webApp.setup.BrowserGecko;
import com.elrino.brightbooking.display.activities.views.webApp.setup.BrowserWebView;
import com.elrino.brightbooking.display.activities.views.webApp.setup.IBrowser;
import com.elrino.brightbooking.display.application.MainApplication;
import com.elrino.brightbooking.display.application.core.KioskMode;
import com.elrino.brightbooking.display.application.core.LedMode;
import com.elrino.brightbooking.display.application.core.ScreenMode;
import com.elrino.brightbooking.display.common.KeyboardMode;
import com.elrino.brightbooking.display.common.ProfileType;
import com.elrino.brightbooking.display.services.watchdog.WatchdogManager;
import com.elrino.brightbooking.display.utils.ContextUtils;
import com.elrino.brightbooking.display.utils.KioskUtils;
import com.elrino.brightbooking.display.utils.ManufacturerUtils;
import com.elrino.brightbooking.display.utils.SettingsUtils;
import com.elrino.brightbooking.display.utils.StringUtils;
import com.elrino.control.ControlCore;
import com.elrino.control.IControlUpdateListener;
import com.elrino.control.logging.ControlLogMessage;
import com.elrino.control.logging.ControlLoggerFactory;
import com.elrino.control.model.ControlDeviceStatus;
import com.elrino.control.model.configuration.ControlConfiguration;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

/**
 * Extends ViewBaseActivity, whose sharedPreferences, deviceHeartbeatResult, devicesApi and
 * heartbeat tasks are used here, and overrides its heartbeat and screen on/off hooks.
 */
public class ViewWebAppActivity extends ViewBaseActivity {
    /**
     * Intent action and extra-key pairs for the vendor NFC broadcasts registered in onResume; each
     * receiver matches its action and reads the UID string from its extra key.
     */
    public static final String ACTION_NFC_PHILIPS = "com.signstix.nfc";
    public static final String ACTION_NFC_PHILIPS_EXTRA_MESSAGE = "com.signstix.nfc.ID";
    public static final String ACTION_NFC_PRODVX = "action.TAG_DISCOVERED";
    public static final String ACTION_NFC_PRODVX_NFC_EXTRA_MESSAGE = "UID";
    public static final String ACTION_NFC_GARDATIX = "com.gardatix.system.RF_UID";
    public static final String ACTION_NFC_GARDATIX_NFC_EXTRA_MESSAGE = "UID";

    /**
     * Last LED colour requested by the web app's ledStatus messages; it is kept while the screen
     * is off so the screen-on paths can restore it.
     */
    public LedMode ledMode = LedMode.Off;
    /**
     * Null until the web app sends a keyboardMode message; setKeyboardMode does nothing while it
     * is null.
     */
    private KeyboardMode keyboardMode;

    IBrowser browser;

    /**
     * Loader dialog shown while the web app (re)loads; while it is showing, the screen is forced
     * on and screen-on keeps the LED off.
     */
    ProgressDialog timerHeartbeatNestedLoader;
    /**
     * Start of a nested loading phase; when non-null, HeartbeatNestedTask redirects once it is
     * older than timerHeartbeatNestedLoadingTimeOut (2 minutes).
     */
    Date timerHeartbeatNestedLoadingStarted = null;
    Long timerHeartbeatNestedLoadingTimeOut = TimeUnit.MINUTES.toMillis(2);
    /**
     * The nested timer checks every 15 seconds, so a 15-minute silence is noticed between 15:00
     * and about 15:15 after the last notifyHeartbeatNested.
     */
    Long timerHeartbeatNestedInterval = TimeUnit.SECONDS.toMillis(15);
    Long timerHeartbeatNestedTimeOut = TimeUnit.MINUTES.toMillis(15);
    /**
     * Refreshed by each notifyHeartbeatNested message and on each onStart, and compared against
     * timerHeartbeatNestedTimeOut by HeartbeatNestedTask.
     */
    Date timerHeartbeatNestedLastSeen = new Date();
    Timer timerHeartbeatNested;

    /**
     * Set from the last notifyHeartbeatNested 'occupied' value; while it is true,
     * screenOnOffForcedOn keeps the screen on.
     */
    Boolean roomOccupied = false;

    /**
     * Full-screen view shown in place of the browser while the screen is off, so the next tap
     * wakes the display.
     */
    View screenOffClickCatcher;

    /**
     * Sent to the web app in the acknowledgeConfirm reply so the page knows which bridge it runs
     * in.
     */
    private CommunicationType communicationType;

    NfcAdapter nfcAdapter;
    PendingIntent nfcIntent;
    /**
     * Gate for every NFC path: tag IDs are always logged but are only forwarded to the web app
     * between its nfcReaderStart and nfcReaderStop messages.
     */
    Boolean nfcReading = false;
    BroadcastReceiver nfcBroadcastReceiverPhilips;
    BroadcastReceiver nfcBroadcastReceiverProDvxExternalSerial;
    BroadcastReceiver nfcBroadcastReceiverGardatix;

    /**
     * Runnables created fresh in nestedProcessesStart and run on their own threads;
     * nestedProcessesStop stops and releases them.
     */
    private ControlTcpServer controlTcpServer;
    private Thread controlTcpServerThread;

    private LogcatReader logcatReader;
    private Thread logcatReaderThread;

    /**
     * Created anew by verifyControlCoreSetup and terminated by destroyControl or
     * heartbeatTaskChanged; the guarded control messages skip their work while it is null.
     */
    private ControlCore controlCore;
    private ControlCoreLogListener logListener;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Disable the action bar (with title)
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        ContextUtils.inDebug(this);

        WebCommunicationReceiver webCommunicationReceiver = new WebCommunicationReceiver();

        // Get the browser for WebApp display
        String browser = sharedPreferences.getString(getString(R.string.settings_developer_tools_browser), "default");
        if(browser.equals("default") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            browser = "webview";
        }
        // Each case sets its own layout before constructing the browser, because findViewById can
        // only find that layout's browser view after setContentView.
        switch (browser) {
            case "default":
            case "geckoview":
                communicationType = CommunicationType.Gecko;

                setContentView(R.layout.activity_view_webapp_gecko);

                this.browser = new BrowserGecko(this, findViewById(R.id.browserGecko), webCommunicationReceiver);
                break;
            case "webview":
                communicationType = CommunicationType.Chromium;

                setContentView(R.layout.activity_view_webapp_webview);

                this.browser = new BrowserWebView(this, findViewById(R.id.browserWebView), webCommunicationReceiver, true);
                break;
        }

        // Get 'disable SSL certificate check' setting from device properties
        Boolean disableSslCertificateCheck = sharedPreferences.getBoolean(getString(R.string.settings_device_disable_https_certificate_verification), false);
        this.browser.setDisableValidationOfCertificate(disableSslCertificateCheck);

        Log.e("brightbooking-web-view", "Using browser " + communicationType);

        // Handlers are registered right after the browser exists, since several of them reply
        // through this.browser.
        setupCommunicationMethods(webCommunicationReceiver);

        screenOffClickCatcher = findViewById(R.id.screenOffClickCatcher);
        // Tapping the catcher wakes the display: it shows the browser, hides the catcher, sets
        // screen mode On and restores the LED to the last ledMode rather than to Off.
        screenOffClickCatcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewWebAppActivity.this.browser.setVisible();
                screenOffClickCatcher.setVisibility(View.GONE);
                SettingsUtils.screenMode(ViewWebAppActivity.this, ScreenMode.On);
                MainApplication.getDeviceWrapper().ledControl(ledMode);
            }
        });

        // NFC reading initialization
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // SINGLE_TOP|CLEAR_TOP let foreground-dispatched tag intents reach this running instance
        // through onNewIntent instead of starting a new activity. The PendingIntent is mutable so
        // the system can add the tag extras.
        nfcIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_MUTABLE);

        // Handed to the settings screen that is opened from the dialog's button; it only re-shows
        // the loader.
        final Runnable runnableForCancel = new Runnable() {
            @Override
            public void run() {
                timerHeartbeatNestedLoader.show();
            }
        };

        // Create a ProgressDialog, available for all methods
        timerHeartbeatNestedLoader = new ProgressDialog(this);
        // Customize the ProgressDialog
        timerHeartbeatNestedLoader.setTitle(R.string.connection_web_app_title);
        // Not cancelable, so back or an outside tap cannot hide the loader; only code paths
        // dismiss it.
        timerHeartbeatNestedLoader.setCancelable(false);
        // Disable the back button
        // Manually add button to be able to override click behavior
        timerHeartbeatNestedLoader.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.connection_web_app_settings), (DialogInterface.OnClickListener) null);
        timerHeartbeatNestedLoader.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // getButton returns the button only once the dialog has been shown, which is why
                // the listener is attached in onShow.
                Button btnSettings = (((ProgressDialog) dialogInterface).getButton(DialogInterface.BUTTON_NEGATIVE));
                btnSettings.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The loader is dismissed first so that it does not cover the settings
                        // screen.
                        timerHeartbeatNestedLoader.dismiss();
                        ViewWebAppActivity.this.browser.getSettingsGestureDetectorListener().showSettings(runnableForCancel);
                    }
                });
            }
        });

        Log.d("brightbooking-web-view", "GeckoView version: 20201112153044");
    }

    @Override
    public void onStart() {
        super.onStart();

        // Kiosk mode and screen-on are applied on every start, whether or not a wake lock is
        // active.
        KioskUtils.setKioskMode(this, KioskMode.On);

        SettingsUtils.screenMode(this, ScreenMode.On);

        // Wake-lock is not active
        if (this.onStartNoWakeLock()) {
            // Reset
            deviceHeartbeatResult = null;

            // Start heartbeat tasks
            super.startTasks();

            // Reset last received timestamp
            timerHeartbeatNestedLastSeen = new Date();

            // Setup nested task timer
            timerHeartbeatNested = new Timer();
            // State is reset before the nested check starts: deviceHeartbeatResult is cleared,
            // base tasks start, and lastSeen is set to now so the 15-minute check counts from this
            // start. The check then runs at once and every 15 seconds.
            timerHeartbeatNested.schedule(new HeartbeatNestedTask(), 0, timerHeartbeatNestedInterval);

            // Start nested background processes
            this.nestedProcessesStart();
        }
        // Wake-lock is active
        else {
            // With a wake lock active, only the interaction time is refreshed and the screen
            // on/off decision runs once, synchronously; no timers or threads are started.
            lastUserInteraction = new Date();

            // Run immediately
            new ScreenOnOffTask().run();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Tag discovery is hooked only when an adapter exists and is enabled. The isIAdea branch
        // uses reader mode with a tag callback instead of foreground dispatch, and onPause undoes
        // whichever mode was chosen here.
        if (this.nfcAdapter != null && this.nfcAdapter.isEnabled()) {
            if (!ManufacturerUtils.isIAdea()) {
                this.nfcAdapter.enableForegroundDispatch(this, nfcIntent,
                        new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)}, null);
            } else {
                this.nfcAdapter.enableReaderMode(this, new NfcAdapter.ReaderCallback() {
                    @Override
                    public void onTagDiscovered(Tag tag) {
                        nfcTagFound(tag);
                    }
                }, 0x0000019f, null);
            }
        }

        if (ManufacturerUtils.isPhilips()) {
            // Each vendor receiver is rebuilt and registered on every resume and unregistered in
            // onPause under the same manufacturer check, so registrations stay paired.
            nfcBroadcastReceiverPhilips = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    if (ACTION_NFC_PHILIPS.equals(intent.getAction())) {
                        // Checking if intent has extraID
                        if (intent.hasExtra(ACTION_NFC_PHILIPS_EXTRA_MESSAGE)) {
                            // Extract ID from the intent
                            final String nfcId = StringUtils.nfcIdParsing(intent.getStringExtra(ACTION_NFC_PHILIPS_EXTRA_MESSAGE));

                            //ignore 00:00:00:00:00:00:00 (card disappeared id)
                            if (nfcId.equals("00:00:00:00:00:00:00")) {
                                Log.i("brightbooking-web-view", "Philips -> Tag intent ignored, because 'card disappeared'-ID received (00:00:00:00:00:00:00)");
                                return;
                            }

                            Log.i("brightbooking-web-view", "Philips -> Tag intent read: " + nfcId + " (reading enabled: " + nfcReading + ")");

                            // As on the other NFC paths, the parsed ID reaches the page only while
                            // nfcReading is true.
                            if (nfcReading) {
                                browser.getWebCommunicationSender().nfcReaderResult(new JavascriptDataNfc(nfcId, ""));
                            }
                        }
                    }
                }
            };

            registerReceiver(nfcBroadcastReceiverPhilips, new IntentFilter(ACTION_NFC_PHILIPS));
        }

        if (ManufacturerUtils.isProDvxWithAndroid8OrHigher()) {
            nfcBroadcastReceiverProDvxExternalSerial = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    if (ACTION_NFC_PRODVX.equals(intent.getAction())) {
                        if (intent.hasExtra(ACTION_NFC_PRODVX_NFC_EXTRA_MESSAGE)) {
                            final String nfcId = StringUtils.nfcIdParsing(intent.getStringExtra(ACTION_NFC_PRODVX_NFC_EXTRA_MESSAGE));

                            Log.i("brightbooking-web-view", "ProDVX Serial NFC (android 8+) -> Tag intent read: " + nfcId + " (reading enabled: " + nfcReading + ")");

                            if (nfcReading) {
                                browser.getWebCommunicationSender().nfcReaderResult(new JavascriptDataNfc(nfcId, ""));
                            }
                        }
                    }
                }
            };

            registerReceiver(nfcBroadcastReceiverProDvxExternalSerial, new IntentFilter(ACTION_NFC_PRODVX));
        }

        if(ManufacturerUtils.isGardatix()) {
            nfcBroadcastReceiverGardatix = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    if (ACTION_NFC_GARDATIX.equals(intent.getAction())) {
                        // Checking if intent has extra
                        if (intent.hasExtra(ACTION_NFC_GARDATIX_NFC_EXTRA_MESSAGE)) {
                            String nfcId = StringUtils.nfcIdParsing(intent.getStringExtra(ACTION_NFC_GARDATIX_NFC_EXTRA_MESSAGE));

                            Log.i("brightbooking-web-view", "Gardatix Serial NFC -> Tag intent read: " + nfcId + " (reading enabled: " + nfcReading + ")");

                            if (nfcReading) {
                                browser.getWebCommunicationSender().nfcReaderResult(new JavascriptDataNfc(nfcId, ""));
                            }
                        }
                    }
                }
            };

            registerReceiver(nfcBroadcastReceiverGardatix, new IntentFilter(ACTION_NFC_GARDATIX));
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Mirrors onResume with the same adapter and manufacturer checks, so the mode enabled
        // there is the one disabled here.
        if (this.nfcAdapter != null && this.nfcAdapter.isEnabled()) {
            if (!ManufacturerUtils.isIAdea()) {
                this.nfcAdapter.disableForegroundDispatch(this);
            }
            else {
                this.nfcAdapter.disableReaderMode(this);
            }
        }

        // Unregister the receiver
        if (ManufacturerUtils.isPhilips()) {
            unregisterReceiver(nfcBroadcastReceiverPhilips);
        }

        if (ManufacturerUtils.isProDvxWithAndroid8OrHigher()) {
            unregisterReceiver(nfcBroadcastReceiverProDvxExternalSerial);
        }

        if (ManufacturerUtils.isGardatix()) {
            unregisterReceiver(nfcBroadcastReceiverGardatix);
        }
    }

    @Override
    protected void onStop() {
        // Teardown runs only on the no-wake-lock branch: the background runnables are stopped,
        // then redirecting() stops the heartbeat tasks and cancels the nested timer.
        super.onStop();

        // Wake-lock is not active
        if(this.onStopNoWakeLock()) {
            // Stop nested background processes
            this.nestedProcessesStop();

            // Redirect
            this.redirecting();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs regardless of wake lock, so the control core and the browser are released even when
        // onStop skipped its teardown.
        destroyControl();
        this.browser.onDestroy();
    }

    private void destroyControl() {
        // Calling this twice is harmless: a null core is skipped and the field is nulled after
        // terminate, so a second call does nothing.
        if (controlCore != null) {
            controlCore.terminate();
            controlCore = null;
        }
    }

    // Nested processes
    private void nestedProcessesStart() {
        // Start the ControlTcpServer as a nested background process
        controlTcpServer = new ControlTcpServer(this);
        // A new server and log reader are created on every start rather than reused.
        controlTcpServerThread = new Thread(controlTcpServer);
        controlTcpServerThread.start();

        // Start the LogcatReader as a nested background process
        logcatReader = new LogcatReader(this);
        logcatReaderThread = new Thread(logcatReader);
        logcatReaderThread.start();
    }

    private void nestedProcessesStop() {
        // Stop the ControlTcpServer as a nested background process
        controlTcpServer.stop();
        controlTcpServer = null;

        // Stop the LogcatReader as a nested background processes
        logcatReader.stop();
        logcatReader = null;
    }

    /**
     * Always rebuilds: any existing core is terminated first. A new core gets the update listener,
     * and the global logger factory's listener is replaced with one bound to this browser.
     */
    private void verifyControlCoreSetup() {
        destroyControl();

        controlCore = new ControlCore();
        controlCore.setUpdateListener(new ControlUpdateListener());

        logListener = new ControlCoreLogListener(this.browser);

        ControlLoggerFactory.getInstance().setListener(logListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent == null) {
            // Action set (if any) is incorrect to handle
            return;
        }

        String action = intent.getAction();
        // Only ACTION_TAG_DISCOVERED with a tag extra is handled; this is the intent that the
        // foreground-dispatch filter from onResume delivers through nfcIntent.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
            if (intent.hasExtra(NfcAdapter.EXTRA_TAG)) {
                Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                this.nfcTagFound(tag);
            }
        }
    }

    private void nfcTagFound(Tag tag) {
        // The raw tag ID bytes are formatted by byteArrayToNfcId, while the broadcast paths
        // receive a string and use nfcIdParsing instead.
        String nfcId = StringUtils.byteArrayToNfcId(tag.getId());

        Log.i("brightbooking-web-view", "Tag intent read: " + nfcId + " (reading enabled: " + nfcReading + ")");

        if (nfcReading) {
            browser.getWebCommunicationSender().nfcReaderResult(new JavascriptDataNfc(nfcId, ""));
        }
    }

    @Override
    public void redirecting() {
        // Stop heartbeat tasks
        super.stopTasks();

        // Turn off status LED
        MainApplication.getDeviceWrapper().ledControl(LedMode.Off);

        // Dismiss ProgressDialog to prevent 'window leak'
        if((timerHeartbeatNestedLoader != null) && timerHeartbeatNestedLoader.isShowing()){
            timerHeartbeatNestedLoader.dismiss();
        }

        // Cancelling ends HeartbeatNestedTask. onStart creates a new Timer because a cancelled
        // Timer cannot be rescheduled.
        timerHeartbeatNested.cancel();
    }

    @Override
    public void heartbeatTaskFirstTime() {
        // Start loading ProgressDialog
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dialog work is posted to the UI thread, where dialogs must be shown.
                timerHeartbeatNestedLoader.show();
                timerHeartbeatNestedLoader.setMessage(getString(R.string.connection_web_app_message));
            }
        });
    }

    @Override
    public void heartbeatTaskDone() {

    }

    @Override
    public void heartbeatTaskChanged() {
        // Turn off status LED
        ledMode = LedMode.Off;
        // The LED is forced Off and ledMode is reset, so a later screen-on does not restore a
        // stale colour before the web app reports a new status.
        MainApplication.getDeviceWrapper().ledControl(ledMode);

        if (controlCore != null) {
            Log.d("brightbooking-context", "Heartbeat task changed: Clearing control core");

            // The old core is dropped here. The reloaded page must send loadControlConfiguration
            // again, which then finds controlCore null and rebuilds it.
            controlCore.terminate();
            controlCore = null;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The loader stays up until the next notifyHeartbeatNested dismisses it.
                if(!timerHeartbeatNestedLoader.isShowing()) {
                    timerHeartbeatNestedLoader.show();
                }

                // Make sure heartbeat request was successful
                if(deviceHeartbeatResult != null) {
                    // Make sure content is loaded
                    if(deviceHeartbeatResult.hasValidContentForTypeWebApp()) {
                        // The URL is loaded only when the heartbeat succeeded and its content is
                        // valid for the web-app type; otherwise no page is loaded and the loader
                        // stays shown.
                        String destination = getWebAppUrl();
                        Log.d("brightbooking-web-view", "Loading url " + destination);
                        browser.loadUrl(destination);
                    }
                }
            }
        });
    }

    private String getWebAppUrl() {
        // Example: a stored URL X becomes X#/loginDisplay/changed on WebView and
        // X#/loginDisplay/changed?android=gecko on Gecko; with no stored URL, the result starts
        // with the hash route alone.
        String destination = sharedPreferences.getString(getString(R.string.shared_preferences_web_app_url), "");
        destination += "#/loginDisplay/changed";

        if (browser instanceof BrowserGecko) {
            destination += "?android=gecko";
        }

        return destination;
    }

    @Override
    public boolean screenOnOffForcedOn() {
        // Either an occupied room or a visible loader keeps the screen on.
        return roomOccupied || timerHeartbeatNestedLoader.isShowing();
    }

    @Override
    public void screenOnOffActionOff(boolean isScreenSaver) {
        // The LED goes Off but ledMode is kept, so screenOnOffActionOn and the click catcher can
        // restore it.
        MainApplication.getDeviceWrapper().ledControl(LedMode.Off);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                browser.setInvisible();
                screenOffClickCatcher.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void screenOnOffActionOn(boolean isScreenSaverEnabled) {
        boolean timerHeartbeatNestedLoaderIsShowing = timerHeartbeatNestedLoader.isShowing();
        // While the loader is showing, the LED stays off; otherwise the last ledMode is restored.
        // For example, ledMode Red with no loader turns the LED Red.
        if (timerHeartbeatNestedLoaderIsShowing)
        {
            MainApplication.getDeviceWrapper().ledControl(LedMode.Off);
        }
        else
        {
            MainApplication.getDeviceWrapper().ledControl(ledMode);
        }

        // Only when this flag is set is the web app's keyboard mode reapplied to the window on
        // screen-on.
        if (isScreenSaverEnabled) {
            this.setKeyboardMode();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                browser.setVisible();
                screenOffClickCatcher.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Called from the keyboardMode handler and from screen-on; the window change is posted to the
     * UI thread.
     */
    public void setKeyboardMode() {
        if (this.keyboardMode != null) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Overlay maps to SOFT_INPUT_ADJUST_NOTHING, where the keyboard covers the
                    // page, and Normal maps to ADJUST_RESIZE, where the window shrinks. Any other
                    // mode returns without touching the window.
                    int softInputMode = 0;
                    switch (keyboardMode) {
                        case Overlay:
                            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
                            break;
                        case Normal:
                            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
                            break;
                        default:
                            return;
                    }

                    Log.d("brightbooking-keyboard", "keyboardMode: " + keyboardMode + " (soft input mode: " + softInputMode + ")");

                    getWindow().setSoftInputMode(softInputMode);
                }
            });
        }
    }

    public void setupCommunicationMethods(final WebCommunicationReceiver webCommunicationReceiver) {
        // This message gets send as soon as the webpage has finished loading
        webCommunicationReceiver.on("acknowledgeConfirm", data -> {
            // Call ready
            webCommunicationReceiver.callReady();

            // Send communication type to webapp
            JavascriptDataCommunicationSetup dataCommunicationSetup = new JavascriptDataCommunicationSetup(deviceHeartbeatResult.Id, communicationType);
            // The reply carries the heartbeat's device Id together with the communication type, so
            // deviceHeartbeatResult is read at the moment the page acknowledges.
            this.browser.getWebCommunicationSender().communicationType(dataCommunicationSetup);
        });

        // The remaining handlers are registered through onReady rather than directly;
        // acknowledgeConfirm above calls callReady before it replies.
        webCommunicationReceiver.onReady(() -> {
            // Request if admin mode is set
            webCommunicationReceiver.on("requestAdminMode", data -> {
                // Admin mode is read from preferences on every request and defaults to false.
                boolean adminMode = sharedPreferences.getBoolean(getString(R.string.settings_device_admin_mode), false);

                this.browser.getWebCommunicationSender().androidAdminModeUpdate(new JavascriptDataBoolean(adminMode));
            });

            // Display the login code for nested displays
            webCommunicationReceiver.on("requestDisplayNestedLoginCode", data -> {
                // A new AsyncTask is created per request because an AsyncTask instance can only be
                // executed once; the code reaches the page in onPostExecute.
                RequestActivationCodeNestedTask requestActivationCodeNestedTask = new RequestActivationCodeNestedTask(this);
                requestActivationCodeNestedTask.execute();
            });

            // Performs heartbeat task to check for nested displays
            webCommunicationReceiver.on("notifyHeartbeatNested", data -> {
                // The default of 60000 ms (1 minute) is kept when there is no heartbeat result or
                // profile.
                int nextHeartbeatInterval = 60000;

                // Retrieve the next interval based on the profile type
                if (deviceHeartbeatResult != null && deviceHeartbeatResult.Profile != null) switch (ProfileType.fromInteger(deviceHeartbeatResult.Profile.Type)) {
                    // RoomDisplay uses 135000 ms (2.25 minutes), MapViewer 2700000 ms (45 minutes)
                    // and WayFinder 270000 ms (4.5 minutes); any other profile uses 1 minute.
                    case RoomDisplay:
                        nextHeartbeatInterval = 135000;
                        break;
                    case MapViewer:
                        nextHeartbeatInterval = 2700000;
                        break;
                    case WayFinder:
                        nextHeartbeatInterval = 270000;
                        break;
                    default:
                        nextHeartbeatInterval = 60000;
                        break;
                }

                // The chosen interval goes to the watchdog on every nested heartbeat. Next, an
                // 'occupied' value of "1" marks the room occupied and any other value clears it,
                // and lastSeen is refreshed so the 15-minute check restarts.
                WatchdogManager.triggerHeartbeat(this, nextHeartbeatInterval);

                // Retrieve current heartbeat-nested occupation state
                String occupied = data.getString("occupied");

                // Reset time stamp (in case no events were triggered for a long time)
                timerHeartbeatNestedLastSeen = new Date();

                // Nest was occupied
                roomOccupied = occupied.equals("1");

                // Any nested heartbeat ends the loading phase: the start stamp is cleared, the LED
                // is restored only if the screen is on, and the loader is dismissed.
                if ((this.timerHeartbeatNestedLoadingStarted != null) || ((this.timerHeartbeatNestedLoader != null) && this.timerHeartbeatNestedLoader.isShowing())) {
                    this.timerHeartbeatNestedLoadingStarted = null;

                    // Only set LED mode if screen mode is 'on'
                    if (this.screenOnOffMode() == ScreenMode.On) {
                        MainApplication.getDeviceWrapper().ledControl(this.ledMode);
                    }

                    this.timerHeartbeatNestedLoader.dismiss();
                }
            });

            // Should be called when data has been changed in the CMS
            webCommunicationReceiver.on("notifyChanged", data -> {
                // A CMS change asks the base activity to run a heartbeat as soon as possible.
                heartbeatRunAsap(true);
            });

            webCommunicationReceiver.on("ledStatusAvailable", data -> {
                // The three colour messages set Green, Orange or Red and drive the LED only while
                // the screen is on; a dark screen keeps the LED off until screen-on restores
                // ledMode.
                ledMode = LedMode.Green;

                if (screenOnOffMode() == ScreenMode.On) {
                    MainApplication.getDeviceWrapper().ledControl(ledMode);
                }
            });

            webCommunicationReceiver.on("ledStatusUpcoming", data -> {
                ledMode = LedMode.Orange;

                if (screenOnOffMode() == ScreenMode.On) {
                    MainApplication.getDeviceWrapper().ledControl(ledMode);
                }
            });

            webCommunicationReceiver.on("ledStatusOccupied", data -> {
                ledMode = LedMode.Red;

                if (screenOnOffMode() == ScreenMode.On) {
                    MainApplication.getDeviceWrapper().ledControl(ledMode);
                }            });

            webCommunicationReceiver.on("ledStatusOff", data -> {
                // Unlike the colour messages, Off is sent to the LED regardless of screen mode.
                ledMode = LedMode.Off;

                MainApplication.getDeviceWrapper().ledControl(ledMode);
            });

            webCommunicationReceiver.on("keyboardMode", data -> {
                // The mode arrives as a numeric string, e.g. "1" is parsed to 1 and mapped by
                // KeyboardMode.fromInteger; a non-numeric value makes parseInt throw
                // NumberFormatException.
                keyboardMode = KeyboardMode.fromInteger(Integer.parseInt(data.getString("keyboardMode")));

                // Set the flags based on the keyboard mode
                this.setKeyboardMode();
            });

            // The page toggles this flag around its NFC scans, and every NFC source checks it
            // before forwarding.
            webCommunicationReceiver.on("nfcReaderStart", data -> nfcReading = true);

            webCommunicationReceiver.on("nfcReaderStop", data -> nfcReading = false);

            webCommunicationReceiver.on("loadControlConfiguration", data -> {
                // UPPER_CAMEL_CASE maps Java field names to capitalised JSON keys, so a field
                // named id is read from the key Id.
                Gson gson = new GsonBuilder()
                        .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                        .create();

                String controlConfigurationJson = data.getString("controlConfiguration");
                boolean override = data.getBoolean("override");
                ControlConfiguration configuration = gson.fromJson(controlConfigurationJson, ControlConfiguration.class);

                // The core is rebuilt when there is none, when it has not yet loaded its first
                // configuration, or when the page sets override; otherwise the message is ignored.
                if (controlCore == null || !controlCore.loadedInitialConfiguration() || override) {
                    verifyControlCoreSetup();

                    // The new core is captured in a local so the loading thread keeps using this
                    // instance even if controlCore is later terminated and nulled; loading runs
                    // off the calling thread.
                    final ControlCore core = controlCore;
                    Thread t = new Thread(() -> {
                        core.loadConfiguration(configuration, new ControlGroupStateListener(core, browser.getWebCommunicationSender()));
                    });
                    t.start();
                }
            });

            webCommunicationReceiver.on("changeState", data -> {
                try {
                    // args is a JSON array string that Gson parses into Object[], turning numbers
                    // into Double, and both IDs must be UUID strings. Any exception here,
                    // including one from a null core, is caught and only logged.
                    String args = data.getString("args");
                    String groupId = data.getString("groupId");
                    String groupItemId = data.getString("groupItemId");
                    // The timestamp is taken when the message is handled, not when the page sent
                    // it.
                    Long timestamp = System.currentTimeMillis();
                    Gson gson = new Gson();
                    Object[] argsParsed = gson.fromJson(args, Object[].class);

                    controlCore.executeUpdate(UUID.fromString(groupId), UUID.fromString(groupItemId), argsParsed, timestamp);
                } catch (Exception e) {
                    Log.e("ControlCore", "Exception occurred in ControlCore. Exception: " + e);
                }
            });

            // This message and the next two are ignored until the core has loaded its initial
            // configuration.
            webCommunicationReceiver.on("setupDevices", data -> {
                if (controlCore != null && controlCore.loadedInitialConfiguration()) {
                    controlCore.setupDevices();
                }
            });

            webCommunicationReceiver.on("tearDownDevices", data -> {
                if (controlCore != null && controlCore.loadedInitialConfiguration()) {
                    controlCore.tearDownDevices();
                }
            });

            webCommunicationReceiver.on("requestCurrentUpdates", data -> {
                if (controlCore != null && controlCore.loadedInitialConfiguration()) {
                    controlCore.requestCurrentUpdates();
                }
            });

            webCommunicationReceiver.on("requestLogs", data -> {
                // The stored log messages are sent as one JSON array, and the log listener's
                // web-view forwarding is activated first.
                List<ControlLogMessage> messages = ControlLoggerFactory.getInstance().getLogMessages();

                if (logListener != null) {
                    logListener.activateWebViewListener();
                }
                browser.getWebCommunicationSender().allLogMessages(new JavascriptDataString(new Gson().toJson(messages)));
            });

            webCommunicationReceiver.on("onConsoleLog", data -> {
                // Console output from the page is written to logcat under the WebViewConsole tag.
                Log.i("WebViewConsole", data.getString("value"));
            });
        });
    }

    /**
     * Runs on the Timer's background thread every 15 seconds; it only decides whether to redirect
     * and posts the redirect itself to the UI thread.
     */
    public class HeartbeatNestedTask extends TimerTask {
        @Override
        public void run() {
            Boolean redirect = false;

            // Make sure wake-lock is not active
            if(!ViewWebAppActivity.this.screenOffWakeLockActive) {
                // Nested displays have just redirected to the page to display the nested display login code
                if ((ViewWebAppActivity.this.timerHeartbeatNestedLoadingStarted != null) && ((new Date().getTime() - ViewWebAppActivity.this.timerHeartbeatNestedLoadingStarted.getTime()) > ViewWebAppActivity.this.timerHeartbeatNestedLoadingTimeOut)) {
                    // Reset time stamp for perpetual redirect prevention
                    ViewWebAppActivity.this.timerHeartbeatNestedLoadingStarted = new Date();

                    // Error
                    redirect = true;
                }
                // Neither user interaction nor heartbeat-nested have been seen for a given time period
                else if ((new Date().getTime() - ViewWebAppActivity.this.timerHeartbeatNestedLastSeen.getTime()) > ViewWebAppActivity.this.timerHeartbeatNestedTimeOut) {
                    // Reset time stamp for perpetual redirect prevention
                    ViewWebAppActivity.this.timerHeartbeatNestedLastSeen = new Date();

                    // Error
                    redirect = true;
                }
            }

            // No need to continue
            if (!redirect) {
                // Nothing happens while a wake lock is active or while both stamps are within
                // their limits. Example: with the last heartbeat at t, the tick at t + 15 min is
                // not past 900000 ms, but the next tick is; lastSeen is then reset to now so later
                // ticks do not redirect again.
                return;
            }

            ViewWebAppActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Default error
                    final Bundle extras = new Bundle();
                    // Both timeouts lead to the same error code.
                    extras.putInt(ErrorActivity.INTENT_EXTRA_ERROR_CODE, ErrorActivity.ERROR_CODE_WEB_APP_NOT_REACHABLE);

                    // Redirect to the 'ErrorActivity' with the given error code
                    ContextUtils.redirect(ViewWebAppActivity.this, ErrorActivity.class, extras);
                }
            });
        }
    }

    /**
     * Forwards each device status change from the ControlCore to the web app as JSON, reusing one
     * Gson instance per listener.
     */
    public class ControlUpdateListener implements IControlUpdateListener {
        private Gson gson;

        public ControlUpdateListener() {
            gson = new Gson();
        }

        @Override
        public void onDeviceStatusChanged(ControlDeviceStatus status) {
            String statusAsJson = gson.toJson(status);
            ViewWebAppActivity.this.browser.getWebCommunicationSender().onDeviceStatusChanged(new JavascriptDataString(statusAsJson));
        }
    }

    /**
     * Nested display login code task
     */
    private class RequestActivationCodeNestedTask extends AsyncTask<Void, Integer, Response<String>> {
        //region declaration
        private Context context;
        //endregion

        //region public constructor
        public RequestActivationCodeNestedTask(Context context) {
            this.context = context;
        }
        //endregion

        //region protected methods
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Response<String> doInBackground(Void... params) {
            try {
                // Runs the Retrofit call synchronously on the AsyncTask's background thread; an
                // IOException yields null.
                return devicesApi.GetActivationCodeNestedAsync().execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Response<String> response) {
            super.onPostExecute(response);

            // A null response from a failed call ends the task silently. Otherwise the body string
            // is sent to the page as the nested login code, from the UI thread where onPostExecute
            // runs.
            if(response == null) {
                return;
            }

            // Get response on login code request
            String loginCode = response.body();

            browser.getWebCommunicationSender().loginWithActivationCodeNested(new JavascriptDataString(loginCode));
        }

        //endregion
    }
}
