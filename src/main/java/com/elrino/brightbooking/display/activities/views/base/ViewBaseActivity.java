/*
 * Keeps a booking display's content screen in step with the server, using four background
 * java.util.Timer loops and passing results to subclasses through abstract hooks. onCreate sets
 * the heartbeat interval and builds the Retrofit APIs. startTasks then schedules connection
 * checks, scheduled reboots, heartbeats and screen on/off decisions, each on its own timer thread,
 * and stopTasks cancels them. HeartbeatTask fills deviceHeartbeatResult, which RebootTask and
 * ScreenOnOffTask read and skip while it is null. Touches and typing update lastUserInteraction,
 * which keeps the screen on for a minute, and the onStart/onStop helpers let subclasses skip
 * teardown and setup while a screen-off wake lock is held.
 */
package com.elrino.brightbooking.display.activities.views.base;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.activities._base.SettingsGestureActivity;
import com.elrino.brightbooking.display.activities.general.StartActivity;
import com.elrino.brightbooking.display.activities.management.ApplicationVersionUpdateActivity;
import com.elrino.brightbooking.display.activities.management.RebootActivity;
import com.elrino.brightbooking.display.api.IApiDefinitionBase;
import com.elrino.brightbooking.display.api.IApiDefinitionDevices;
import com.elrino.brightbooking.display.api.retrofit.RetrofitWrapper;
import com.elrino.brightbooking.display.application.MainApplication;
import com.elrino.brightbooking.display.application.core.KioskMode;
import com.elrino.brightbooking.display.application.core.LedMode;
import com.elrino.brightbooking.display.application.core.ScreenMode;
import com.elrino.brightbooking.display.common.ApplicationVersionUpdateIntentData;
import com.elrino.brightbooking.display.common.ApplicationVersionUpdateMomentType;
import com.elrino.brightbooking.display.common.DeviceHeartbeat;
import com.elrino.brightbooking.display.common.DeviceHeartbeatResult;
import com.elrino.brightbooking.display.common.DeviceProfileScreenOnOffTimesMode;
import com.elrino.brightbooking.display.common.ProfileViewDisplay;
import com.elrino.brightbooking.display.services.watchdog.WatchdogManager;
import com.elrino.brightbooking.display.special.IRedirectListener;
import com.elrino.brightbooking.display.special.SystemInformation;
import com.elrino.brightbooking.display.utils.ContextUtils;
import com.elrino.brightbooking.display.utils.KioskUtils;
import com.elrino.brightbooking.display.utils.NetworkUtils;
import com.elrino.brightbooking.display.utils.SettingsUtils;
import com.elrino.brightbooking.display.utils.StringUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The timer tasks are inner classes, so they read and write this activity's fields from their
 * timer threads without locks. The only exception is the heartbeat start guard, which is
 * synchronized.
 */
public abstract class ViewBaseActivity
        extends SettingsGestureActivity
        implements IRedirectListener
{
    /**
     * Set in onCreate and null before it runs; both API interfaces are created from the same
     * Retrofit instance, which uses the platform authentication interceptor.
     */
    public SharedPreferences sharedPreferences;
    public Retrofit retrofit;
    public IApiDefinitionBase baseApi;
    public IApiDefinitionDevices devicesApi;
    /**
     * Null until the first heartbeat returns a body; HeartbeatTask's firstTime check, RebootTask
     * and ScreenOnOffTask all key off this.
     */
    public DeviceHeartbeatResult deviceHeartbeatResult;

    /**
     * Each Timer runs its task on one background thread; the timers are created in startTasks, so
     * they are null until then.
     */
    Timer timerConnection;
    protected Long timerConnectionInterval;
    /**
     * The assignment inside the initializer sets timerConnectionInterval to 600000 ms and the
     * timeout to three intervals, 1800000 ms (30 minutes); timerConnectionInterval has no
     * initializer of its own, so nothing overwrites it.
     */
    protected Long timerConnectionLastSuccessfulTimeout = (timerConnectionInterval = TimeUnit.MINUTES.toMillis(10)) * 3;
    /**
     * Starts at construction time, so connectionTimedOut stays false for the first 30 minutes even
     * before any check succeeds.
     */
    Date timerConnectionLastSuccessful = new Date();

    Timer timerReboot;
    /**
     * RebootTask checks every minute, so about 15 runs fall inside the 15-minute reboot window;
     * the comparison with the stored last-reboot time decides whether a run inside it reboots.
     */
    Long timerRebootInterval = TimeUnit.MINUTES.toMillis(1);

    Timer timerHeartbeat;
    /**
     * Set by heartbeatIntervalNormal or heartbeatIntervalShort and read when startTasks schedules
     * the heartbeat timer, so a change only takes effect on the next startTasks.
     */
    Long timerHeartbeatInterval;
    Date timerHeartbeatIntervalLastSuccessful = new Date();
    /**
     * Age of the last answered heartbeat beyond which heartbeatTimedOut reports true; the same two
     * methods set it together with the interval.
     */
    Long timerHeartbeatIntervalLastSuccessfulTimeOut;
    Date timerHeartbeatIntervalLastSuccessfulFullRefresh = new Date();
    Long timerHeartbeatIntervalNormal = TimeUnit.MINUTES.toMillis(10);
    Long timerHeartbeatIntervalNormalTimeOut = TimeUnit.MINUTES.toMillis(10 + 2 + 10);
    /**
     * Random jitter of 0 to 119999 ms, drawn once per activity instance, so with the 10-minute
     * base a device beats every 10 to 12 minutes; toMillis on MILLISECONDS returns the value
     * unchanged.
     */
    Long timerHeartbeatIntervalNormalRandomPeriod = TimeUnit.MILLISECONDS.toMillis(new Random().nextInt(1000 * 60 * 2));
    Long timerHeartbeatIntervalShort = TimeUnit.MINUTES.toMillis(1);
    /**
     * Short mode gives 60 s plus up to 19999 ms of jitter, so 60 to 80 s between beats, with a
     * 2-minute timeout.
     */
    Long timerHeartbeatIntervalShortTimeOut = TimeUnit.MINUTES.toMillis(2);
    Long timerHeartbeatIntervalShortRandomPeriod = TimeUnit.MILLISECONDS.toMillis(new Random().nextInt(1000 * 20));
    /**
     * Guards against overlapping heartbeats from the timer and from heartbeatRunAsap; volatile so
     * the value cleared in finally is seen by other threads.
     */
    volatile Boolean timerHeartbeatRunning = false;
    /**
     * Set when a run is requested while another is in progress; the running task reruns itself in
     * its finally block.
     */
    Boolean timerHeartbeatAgain = false;
    Boolean timerHeartbeatForceFullRefresh = false;
    /**
     * The normal full-refresh age is 4 hours plus up to about 15 minutes of jitter; HeartbeatTask
     * raises it to 8 hours once the result has valid web app content.
     */
    Long timerHeartbeatForceFullRefreshAfter = TimeUnit.HOURS.toMillis(4);
    Long timerHeartbeatForceFullRefreshAfterRandomPeriod = TimeUnit.MILLISECONDS.toMillis(new Random().nextInt(1000 * 60 * 15));

    Timer timerScreenOnOff;
    ScreenMode timerScreenOnOffMode;
    /**
     * Unknown until the first ScreenOnOffTask run finishes, so that first run reports changed as
     * false.
     */
    ScreenMode timerScreenOnOffModeLast = ScreenMode.Unknown;
    Long timerScreenOnOffInterval = TimeUnit.SECONDS.toMillis(30);
    /**
     * A touch or text change within this minute keeps the screen on and holds back switching it
     * off.
     */
    Long timerScreenOnOffClickOffDelay = TimeUnit.MINUTES.toMillis(1);
    /**
     * Set by onStopNoWakeLock when the screen-off wake lock is held, and cleared by
     * onStartNoWakeLock.
     */
    public Boolean screenOffWakeLockActive = false;


    //region lastUserInteractionListeners
    public Date lastUserInteraction = new Date();
    /**
     * Returns false so the key event is not consumed and goes on to the view's normal handling.
     */
    public View.OnKeyListener lastUserInteractionEditTextOnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            return false;
        }
    };
    /**
     * Attach to text fields so that typing counts as user interaction for ScreenOnOffTask, in the
     * same way that touches do through dispatchTouchEvent.
     */
    public TextWatcher lastUserInteractionEditTextTextChangedListener =  new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            lastUserInteraction = new Date();
        }
    };
    //endregion

    //region Keyboard Resize
    private int keyboardHeight = 0;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The heartbeat interval must be set before startTasks schedules the heartbeat timer; this
        // makes normal mode the default.
        heartbeatIntervalNormal();

        ContextUtils.inDebug(this);

        // Network
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        retrofit = RetrofitWrapper.CreateWithPlatformAuthenticationInterceptor();
        baseApi = retrofit.create(IApiDefinitionBase.class);
        devicesApi = retrofit.create(IApiDefinitionDevices.class);

        // Keyboard Resize
        keyboardHeightListener();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        // Every touch refreshes the interaction time before normal dispatch, whether or not a view
        // consumes it.
        lastUserInteraction = new Date();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Left empty and without the superclass call, so the back button cannot leave the screen.
     */
    @Override
    public void onBackPressed() {
        // back button is disabled
    }

    /**
     * Calls keyboardHeightChanged only when the computed height differs from the last one, so
     * repeated layouts with the same height do not fire the hook.
     */
    public void keyboardHeightListener()
    {
        // reports the keyboard height as the difference between the content view and the visible display frame
        final Window window = getWindow();

        final View view = window.getDecorView().findViewById(android.R.id.content);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                window.getDecorView().getWindowVisibleDisplayFrame(r);
                // Example: a content view 1200 px high with the visible frame bottom at 800 gives
                // 400; with the keyboard hidden and the frame bottom at 1200 it gives 0.
                int heightDiff = view.getHeight() - r.bottom;

                if (heightDiff != keyboardHeight) {
                    keyboardHeight = heightDiff;
                    keyboardHeightChanged(keyboardHeight);
                }
            }
        });
    }
    /**
     * Hook for subclasses, empty by default; it runs on the UI thread from the layout listener.
     */
    public void keyboardHeightChanged(int keyboardHeight) { }

    /**
     * Each task runs once at once (delay 0) and then at a period fixed at this call. Resetting the
     * last-success time and the running flag means a restart is not reported as timed out and is
     * not blocked by a stale flag.
     */
    public void startTasks() {
        timerConnection = new Timer();
        timerConnection.schedule(new ConnectionTask(), 0, timerConnectionInterval);
        timerReboot = new Timer();
        timerReboot.schedule(new RebootTask(), 0, timerRebootInterval);
        timerHeartbeatIntervalLastSuccessful = new Date();
        timerHeartbeatRunning = false;
        timerHeartbeat = new Timer();
        timerHeartbeat.schedule(new HeartbeatTask(), 0, timerHeartbeatInterval);
        timerScreenOnOff = new Timer();
        timerScreenOnOff.schedule(new ScreenOnOffTask(), 0, timerScreenOnOffInterval);
    }

    /**
     * Must follow startTasks, since the timers are null before it. Cancelling does not stop a task
     * already running; clearing timerHeartbeatAgain stops a running heartbeat from rerunning
     * itself when it ends.
     */
    public void stopTasks() {
        timerConnection.cancel();
        timerReboot.cancel();
        timerHeartbeat.cancel();
        timerHeartbeatAgain = false;
        timerScreenOnOff.cancel();
    }



    /**
     * Example: last success at 12:00 and now 12:31 gives 1860000 ms, which is more than 1800000,
     * so this is true.
     */
    public Boolean connectionTimedOut()
    {
        return (new Date().getTime() - timerConnectionLastSuccessful.getTime()) > timerConnectionLastSuccessfulTimeout;
    }

    /**
     * Normal mode uses a period of 10 to 12 minutes and a timeout of 22 minutes, roughly two
     * periods.
     */
    public void heartbeatIntervalNormal()
    {
        timerHeartbeatInterval = timerHeartbeatIntervalNormal + timerHeartbeatIntervalNormalRandomPeriod;
        timerHeartbeatIntervalLastSuccessfulTimeOut = timerHeartbeatIntervalNormalTimeOut;
    }

    /**
     * The new period is used only by the next startTasks, while the new timeout applies to
     * heartbeatTimedOut at once.
     */
    public void heartbeatIntervalShort()
    {
        timerHeartbeatInterval = timerHeartbeatIntervalShort + timerHeartbeatIntervalShortRandomPeriod;
        timerHeartbeatIntervalLastSuccessfulTimeOut = timerHeartbeatIntervalShortTimeOut;
    }

    /**
     * Measured from timerHeartbeatIntervalLastSuccessful, which moves on a 200 answer and on an
     * accepted 304.
     */
    public boolean heartbeatTimedOut()
    {
        return (new Date().getTime() - timerHeartbeatIntervalLastSuccessful.getTime()) > timerHeartbeatIntervalLastSuccessfulTimeOut;
    }

    /**
     * The next run is a full refresh when forceFullRefresh is true. When a run is already in progress, it repeats itself
     * once it finishes instead of starting a second one.
     */
    public void heartbeatRunAsap(Boolean forceFullRefresh)
    {
        // Boolean.TRUE.equals treats null as false, so passing null only requests a normal run.
        if (Boolean.TRUE.equals(forceFullRefresh))
            timerHeartbeatForceFullRefresh = true;
        // Otherwise the heartbeat runs synchronously on the calling thread, including its blocking
        // network calls.
        if (timerHeartbeatRunning)
            timerHeartbeatAgain = true;
        else
            new HeartbeatTask().run();
    }

    /**
     * Checks every 10 minutes whether the server answers the web app URL request; only a 200
     * answer moves timerConnectionLastSuccessful, which connectionTimedOut reads.
     */
    public class ConnectionTask extends TimerTask
    {
        @Override
        public void run()
        {
            // skip when no internet
            if (!NetworkUtils.isConnected(ViewBaseActivity.this)) {
                return;
            }

            try {
                // execute blocks this timer thread; an exception is printed and leaves the last
                // success time unchanged.
                Response<String> response = devicesApi.GetWebAppUrl().execute();
                if (response != null && response.code() != 200)
                    return;
                timerConnectionLastSuccessful = new Date();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Once inside the 15 minutes after the profile's DeviceScheduledRebootAt time of day, this
     * reboots the device, or updates the app first and then reboots.
     */
    public class RebootTask extends TimerTask
    {
        @Override
        public void run()
        {
            if (deviceHeartbeatResult == null)
                return;
            ProfileViewDisplay profile = deviceHeartbeatResult.Profile;
            if (profile == null)
                return;
            if (profile.DeviceScheduledRebootAt == null)
                return;

            try {
                // get last rebooted time
                String key = getString(R.string.shared_preferences_rebooted_last_at);
                // A missing preference reads as 0, which the check below treats as never rebooted.
                Date lastRebootedAt = new Date(sharedPreferences.getLong(key, 0));

                // parse scheduled reboot time of day
                Date rebootAfterTimeOfDay = new SimpleDateFormat("HH:mm:ss").parse(profile.DeviceScheduledRebootAt);
                // Example: 03:00:00 gives a window from today 03:00:00 to 03:15:00; at 03:05 with
                // the last reboot yesterday the device reboots, while at 02:59 or 03:16 it does
                // not. A 23:50 window ends at 00:05 the next day, because Calendar.add rolls the
                // date.
                Calendar calendarRebootAfter = Calendar.getInstance();
                calendarRebootAfter.setTime(new Date());
                calendarRebootAfter.set(Calendar.HOUR_OF_DAY, rebootAfterTimeOfDay.getHours());
                calendarRebootAfter.set(Calendar.MINUTE, rebootAfterTimeOfDay.getMinutes());
                calendarRebootAfter.set(Calendar.SECOND, rebootAfterTimeOfDay.getSeconds());
                Calendar calendarRebootBefore = (Calendar)calendarRebootAfter.clone();
                calendarRebootBefore.add(Calendar.MINUTE, 15);

                Log.d("brightbooking-tasks", "RebootTask: reboot scheduled for " + profile.DeviceScheduledRebootAt);

                // validate reboot
                Date now = new Date();
                if (
                        MainApplication.getDeviceWrapper().rebootPossible() &&                  // on device
                        (now.after(calendarRebootAfter.getTime())) &&                           // within 15 minutes after the scheduled time
                        (now.before(calendarRebootBefore.getTime())) &&
                        (lastRebootedAt.getTime() == 0 || lastRebootedAt.before(calendarRebootAfter.getTime())))  // not rebooted since the scheduled time
                {

                    // reboot
                    MainApplication.getDeviceWrapper().ledControl(LedMode.Off);
                    // The update runs first only when the device allows it, an update is offered,
                    // its code is not 1520 and its moment is BeforeNextScheduledReboot. The update
                    // data is read from the stored heartbeat JSON, not from deviceHeartbeatResult.
                    if (MainApplication.getDeviceWrapper().applicationUpdatePossible() &&
                            deviceHeartbeatResult.ApplicationVersionUpdate != null &&
                            deviceHeartbeatResult.ApplicationVersionUpdate.Code != 1520 &&
                            ApplicationVersionUpdateMomentType.fromInteger(deviceHeartbeatResult.ApplicationVersionUpdateMoment) == ApplicationVersionUpdateMomentType.BeforeNextScheduledReboot)
                    {
                        // update app first
                        String json = sharedPreferences.getString(getString(R.string.shared_preferences_display_heartbeat_result), null);
                        DeviceHeartbeatResult result = StringUtils.fromJson(json, DeviceHeartbeatResult.class);
                        Bundle extras = ApplicationVersionUpdateIntentData.getInstance(result.ApplicationVersionUpdate).toIntentBundle();
                        ContextUtils.redirect(ViewBaseActivity.this, ApplicationVersionUpdateActivity.class, extras);
                    }
                    else
                    {
                        // reboot only
                        Bundle extras = new Bundle();
                        extras.putInt(RebootActivity.INTENT_EXTRA_REASON, RebootActivity.REASON_SCHEDULED_REBOOT);
                        ContextUtils.redirect(ViewBaseActivity.this, RebootActivity.class, extras);
                    }
                }
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One heartbeat round: choose a full or partial heartbeat, send it, store and act on the
     * result, then refresh the web app URL and notify the subclass.
     */
    public class HeartbeatTask extends TimerTask
    {
        @Override
        public void run()
        {
            // The check and set happen under the activity's monitor, so a timer run and a
            // heartbeatRunAsap call cannot both get past here; finally clears the flag.
            synchronized (ViewBaseActivity.this) {
                if (timerHeartbeatRunning)
                    return;
                timerHeartbeatRunning = true;
            }
            // Cleared after the guard is taken, so only requests that arrive during this run cause
            // a rerun.
            timerHeartbeatAgain = false;

            Boolean firstTime = deviceHeartbeatResult == null;
            // The watchdog is triggered before the network call using the previous result; on the
            // first run there is none, so it is triggered after the first result arrives.
            if (firstTime == false)
                sendProDvxTriggerHeartbeat(deviceHeartbeatResult);

            try
            {
                if (firstTime)
                    heartbeatTaskFirstTime();

                // do full refresh
                Boolean allData = false;
                // A full heartbeat sends all data plus the system log. It is chosen on the first
                // run, on a forced refresh, or when the last full refresh is older than the
                // cut-off.
                if (firstTime)
                    allData = true;
                else if (timerHeartbeatForceFullRefresh)
                    allData = true;
                if (allData)
                    Log.d("brightbooking-device", "Full refresh because of: firstTime = " + firstTime + ", timerHeartbeatForceFullRefresh = " + timerHeartbeatForceFullRefresh);
                else {
                    // full refresh every so often, less often for WebApp
                    if (deviceHeartbeatResult.hasValidContentForTypeWebApp())
                        timerHeartbeatForceFullRefreshAfter = TimeUnit.HOURS.toMillis(8); // every 8 hours new full data pull for WebApp
                    // Example: 4 hours (14400000 ms) plus 600000 ms of jitter puts the cut-off
                    // 15000000 ms back, so a last full refresh more than 4 h 10 min old triggers
                    // another one.
                    Date timeCutOff = new Date(new Date().getTime() - (timerHeartbeatForceFullRefreshAfter + timerHeartbeatForceFullRefreshAfterRandomPeriod));
                    if (timerHeartbeatIntervalLastSuccessfulFullRefresh == null || timerHeartbeatIntervalLastSuccessfulFullRefresh.getTime() < timeCutOff.getTime()) {
                        Log.d("brightbooking-device", "Doing full refresh just to be safe (every " + timerHeartbeatForceFullRefreshAfter/60/60 +" minutes");
                        allData = true;
                    }
                }

                // get log
                String log = null;
                if (allData)
                    log = SystemInformation.getLog(ViewBaseActivity.this);

                // heartbeat
                DeviceHeartbeat heartbeatData = DeviceHeartbeat.create(MainApplication.getInstanceContext(), allData, log);
                // The call blocks, so the request runs on whichever thread called run.
                Call<DeviceHeartbeatResult> call = devicesApi.Heartbeat(heartbeatData);
                Response<DeviceHeartbeatResult> response = call.execute();
                // A 304 is accepted only for a partial heartbeat; a full heartbeat must get 200.
                // On 304 timerHeartbeatIntervalLastSuccessful is moved and only heartbeatTaskDone
                // runs, so heartbeatTimedOut measures from the last answered heartbeat.
                if (!allData && response.code() == 304)
                {
                    timerHeartbeatIntervalLastSuccessful = new Date();
                    Log.d("brightbooking-tasks", "HeartbeatTask: no update available");
                    heartbeatTaskDone();
                    return;
                }
                // Any other status, including a 304 on a full heartbeat, goes to the IOException
                // handler and leaves the success time as it was.
                if (response.code() != 200)
                    throw new IOException();

                // remember when done
                timerHeartbeatIntervalLastSuccessful = new Date();
                if (allData)
                {
                    // The forced flag is cleared only after a full heartbeat gets 200, so a forced
                    // refresh that fails is tried again on the next run.
                    timerHeartbeatIntervalLastSuccessfulFullRefresh = new Date();
                    if (timerHeartbeatForceFullRefresh)
                        timerHeartbeatForceFullRefresh = false;
                }

                Log.d("brightbooking-tasks", "HeartbeatTask: update available");

                // A null body still overwrites the previous result before the exception, so the
                // next run counts as firstTime.
                deviceHeartbeatResult = response.body();
                if(deviceHeartbeatResult == null)
                    throw new IOException();

                if (firstTime)
                    sendProDvxTriggerHeartbeat(deviceHeartbeatResult);

                MainApplication.RefreshTokenSubject = deviceHeartbeatResult.Id;
                // Profile is checked for null here, as in RebootTask and ScreenOnOffTask.
                if (deviceHeartbeatResult.Profile != null)
                    MainApplication.getDeviceWrapper().volumeLevel(deviceHeartbeatResult.Profile.DeviceVolumeLevel);

                // Set to false when this activity redirects away; the heartbeat timer is then
                // cancelled and the URL step and hooks are skipped.
                Boolean isStillAlive = true;

                // save changed result
                if (deviceHeartbeatResult.Changed){
                    // The JSON is stored only when the server marks the result Changed, and both
                    // update branches read it back from here.
                    sharedPreferences
                            .edit()
                            .putString(
                                    MainApplication.getInstanceContext().getString(R.string.shared_preferences_display_heartbeat_result),
                                    StringUtils.toJson(deviceHeartbeatResult))
                            .commit();
                }

                // app update
                if (MainApplication.getDeviceWrapper().applicationUpdatePossible() &&
                        deviceHeartbeatResult.ApplicationVersionUpdate != null &&
                        deviceHeartbeatResult.ApplicationVersionUpdate.Code != 1520 &&
                        ApplicationVersionUpdateMomentType.fromInteger(deviceHeartbeatResult.ApplicationVersionUpdateMoment) == ApplicationVersionUpdateMomentType.AsSoonAsPossible)
                {

                    String json = sharedPreferences.getString(getString(R.string.shared_preferences_display_heartbeat_result), null);
                    DeviceHeartbeatResult result = StringUtils.fromJson(json, DeviceHeartbeatResult.class);
                    Bundle extras = ApplicationVersionUpdateIntentData.getInstance(result.ApplicationVersionUpdate).toIntentBundle();
                    ContextUtils.redirect(ViewBaseActivity.this, ApplicationVersionUpdateActivity.class, extras);
                    isStillAlive = false;
                }

                // handle wrong redirection
                String currentActiviy = ViewBaseActivity.this.getClass().getName();
                // Redirects back to StartActivity when the content is no longer valid, or when the
                // running subclass, matched by the end of its class name, no longer fits the
                // profile.
                if (deviceHeartbeatResult.hasValidContentForType() == false ||
                        (currentActiviy.endsWith("ViewWebAppActivity") && deviceHeartbeatResult.hasProfileWebApp() == false) ||
                        (currentActiviy.endsWith("ViewRfActivity") && deviceHeartbeatResult.hasProfileRfReceiver() == false) ||
                        (currentActiviy.endsWith("ViewVisitorRegistrationActivity") && deviceHeartbeatResult.hasProfileVisitorRegistration() == false))
                {
                    // redirect
                    ContextUtils.redirect(ViewBaseActivity.this, StartActivity.class);
                    isStillAlive = false;
                }

                if (isStillAlive == false)
                    timerHeartbeat.cancel();
                else
                {
                    // A missing URL reads as an empty string, so the first non-empty URL counts as
                    // a change and is stored.
                    String webappUrlOld = sharedPreferences.getString(MainApplication.getInstanceContext().getString(R.string.shared_preferences_web_app_url), "");
                    Call<String> callWebApp = devicesApi.GetWebAppUrl();
                    Response<String> responseWebApp = callWebApp.execute();
                    if (responseWebApp.code() != 200)
                        throw new IOException();
                    String webAppUrlNew = responseWebApp.body();

                    if (webAppUrlNew.equals(webappUrlOld) == false) {
                        sharedPreferences
                                .edit()
                                .putString(
                                        MainApplication.getInstanceContext().getString(R.string.shared_preferences_web_app_url),
                                        webAppUrlNew)
                                .commit();
                    }

                    // Hooks run only on the first run, on a Changed result or on a new URL; a 200
                    // with nothing changed calls no hook. The screen task also runs here on this
                    // thread, so new on/off times apply without waiting up to 30 s.
                    if (firstTime || deviceHeartbeatResult.Changed || webAppUrlNew.equals(webappUrlOld) == false) {
                        heartbeatTaskDone();
                        heartbeatTaskChanged();
                        new ScreenOnOffTask().run();
                    }

                }
            }
            catch (IOException e) {
                e.printStackTrace();
                // Only first-run failures are passed to errorHandlingRequestException; later
                // failures are printed, and the next timer run tries again.
                if (firstTime) {
                    ContextUtils.errorHandlingRequestException(ViewBaseActivity.this, e);
                }
            }
            finally {
                // The rerun happens on the same thread after the guard is released, so any number
                // of requests made during this run lead to one more run.
                timerHeartbeatRunning = false;
                if (timerHeartbeatAgain)
                    new HeartbeatTask().run();
            }
        }

        /**
         * Example: a 10-minute period plus 60000 ms of jitter gives the watchdog 660000 ms
         * doubled, which is 1320000 ms.
         */
        private void sendProDvxTriggerHeartbeat(DeviceHeartbeatResult deviceHeartbeatResult) {
            if (deviceHeartbeatResult == null)
                return;

            // trigger a watchdog heartbeat for RF and visitor registration content
            if (deviceHeartbeatResult.hasValidContentForTypeRf() ||
                    deviceHeartbeatResult.hasValidContentForTypeVisitorRegistration())
                WatchdogManager.triggerHeartbeat(ViewBaseActivity.this, timerHeartbeatInterval.intValue() * 2);     // double the heartbeat interval
        }
    }

    /**
     * These hooks are called from whichever thread runs HeartbeatTask: FirstTime before the first
     * request, then Done and Changed in that order after new data, and only Done after a 304.
     */
    abstract public void heartbeatTaskFirstTime();
    abstract public void heartbeatTaskChanged();
    abstract public void heartbeatTaskDone();
    abstract public void redirecting();

    /**
     * When true, the screen stays on whatever the schedule and the user interaction are.
     */
    abstract public boolean screenOnOffForcedOn();
    /**
     * Null until the first ScreenOnOffTask run computes a mode.
     */
    public ScreenMode screenOnOffMode() { return timerScreenOnOffMode; }
    /**
     * changed is false on the first decision and when the mode matches the previous run; both
     * actions run on the timer or heartbeat thread.
     */
    abstract public void screenOnOffActionOn(boolean changed);
    abstract public void screenOnOffActionOff(boolean changed);
    /**
     * Every 30 s this decides whether the screen should be on and applies the result; it acts only
     * on web app or visitor registration content that has a profile.
     */
    public class ScreenOnOffTask extends TimerTask
    {
        @Override
        public void run()
        {
            if (deviceHeartbeatResult == null)
                return;
            if (deviceHeartbeatResult.hasValidContentForTypeWebApp() == false &&
                    deviceHeartbeatResult.hasValidContentForTypeVisitorRegistration() == false)
                return;
            // Kiosk mode is switched on through the UI thread on every run that gets past these
            // checks, not only on the first.
            ProfileViewDisplay profile = deviceHeartbeatResult.Profile;
            if (profile == null)
                return;

            // set kiosk mode
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    KioskUtils.setKioskMode(ViewBaseActivity.this, KioskMode.On);
                }
            });

            // what and when should screen be on?
            Date now = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(now);
            // The defaults are ScreenOffEntireDay and the current time for both on and off; the
            // times are replaced only when SpecifiedTimes parses the day's values.
            DeviceProfileScreenOnOffTimesMode mode = DeviceProfileScreenOnOffTimesMode.ScreenOffEntireDay;
            Date timeOnTimeOfDay = new Date();
            Date timeOffTimeOfDay = new Date();
            SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm:ss");
            try {
                if (screenOnOffForcedOn()) {
                    timerScreenOnOffMode = ScreenMode.On;
                }
                else {
                    // force on, if not clicked off
                    if (lastUserInteraction.getTime() > (new Date().getTime() - timerScreenOnOffClickOffDelay)) {
                        timerScreenOnOffMode = ScreenMode.On;
                    }
                    // if not, regular on/off mode
                    else {
                        // Each day reads its own mode and, only for SpecifiedTimes, parses its
                        // HH:mm:ss on and off times. A bad time string throws ParseException, and
                        // the run then leaves the screen and the last mode as they were.
                        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                            case Calendar.SUNDAY:
                                mode = DeviceProfileScreenOnOffTimesMode.fromInteger(profile.OnOffTimesSundayMode);
                                if (mode == DeviceProfileScreenOnOffTimesMode.SpecifiedTimes) {
                                    timeOnTimeOfDay = simpleTimeFormat.parse(profile.OnOffTimesSundayOnTime);
                                    timeOffTimeOfDay = simpleTimeFormat.parse(profile.OnOffTimesSundayOffTime);
                                }
                                break;
                            case Calendar.MONDAY:
                                mode = DeviceProfileScreenOnOffTimesMode.fromInteger(profile.OnOffTimesMondayMode);
                                if (mode == DeviceProfileScreenOnOffTimesMode.SpecifiedTimes) {
                                    timeOnTimeOfDay = simpleTimeFormat.parse(profile.OnOffTimesMondayOnTime);
                                    timeOffTimeOfDay = simpleTimeFormat.parse(profile.OnOffTimesMondayOffTime);
                                }
                                break;
                            case Calendar.TUESDAY:
                                mode = DeviceProfileScreenOnOffTimesMode.fromInteger(profile.OnOffTimesTuesdayMode);
                                if (mode == DeviceProfileScreenOnOffTimesMode.SpecifiedTimes) {
                                    timeOnTimeOfDay = simpleTimeFormat.parse(profile.OnOffTimesTuesdayOnTime);
                                    timeOffTimeOfDay = simpleTimeFormat.parse(profile.OnOffTimesTuesdayOffTime);
                                }
                                break;
                            case Calendar.WEDNESDAY:
                                mode = DeviceProfileScreenOnOffTimesMode.fromInteger(profile.OnOffTimesWednesdayMode);
                                if (mode == DeviceProfileScreenOnOffTimesMode.SpecifiedTimes) {
                                    timeOnTimeOfDay = simpleTimeFormat.parse(profile.OnOffTimesWednesdayOnTime);
                                    timeOffTimeOfDay = simpleTimeFormat.parse(profile.OnOffTimesWednesdayOffTime);
                                }
                                break;
                            case Calendar.THURSDAY:
                                mode = DeviceProfileScreenOnOffTimesMode.fromInteger(profile.OnOffTimesThursdayMode);
                                if (mode == DeviceProfileScreenOnOffTimesMode.SpecifiedTimes) {
                                    timeOnTimeOfDay = simpleTimeFormat.parse(profile.OnOffTimesThursdayOnTime);
                                    timeOffTimeOfDay = simpleTimeFormat.parse(profile.OnOffTimesThursdayOffTime);
                                }
                                break;
                            case Calendar.FRIDAY:
                                mode = DeviceProfileScreenOnOffTimesMode.fromInteger(profile.OnOffTimesFridayMode);
                                if (mode == DeviceProfileScreenOnOffTimesMode.SpecifiedTimes) {
                                    timeOnTimeOfDay = simpleTimeFormat.parse(profile.OnOffTimesFridayOnTime);
                                    timeOffTimeOfDay = simpleTimeFormat.parse(profile.OnOffTimesFridayOffTime);
                                }
                                break;
                            case Calendar.SATURDAY:
                                mode = DeviceProfileScreenOnOffTimesMode.fromInteger(profile.OnOffTimesSaturdayMode);
                                if (mode == DeviceProfileScreenOnOffTimesMode.SpecifiedTimes) {
                                    timeOnTimeOfDay = simpleTimeFormat.parse(profile.OnOffTimesSaturdayOnTime);
                                    timeOffTimeOfDay = simpleTimeFormat.parse(profile.OnOffTimesSaturdayOffTime);
                                }
                                break;
                        }

                        // create date by day from timeOfDay
                        Calendar calendarTurnOn = Calendar.getInstance();
                        calendarTurnOn.setTime(new Date());
                        calendarTurnOn.set(Calendar.HOUR_OF_DAY, timeOnTimeOfDay.getHours());
                        calendarTurnOn.set(Calendar.MINUTE, timeOnTimeOfDay.getMinutes());
                        calendarTurnOn.set(Calendar.SECOND, timeOnTimeOfDay.getSeconds());
                        Calendar calendarTurnOff = Calendar.getInstance();
                        calendarTurnOff.setTime(new Date());
                        calendarTurnOff.set(Calendar.HOUR_OF_DAY, timeOffTimeOfDay.getHours());
                        calendarTurnOff.set(Calendar.MINUTE, timeOffTimeOfDay.getMinutes());
                        calendarTurnOff.set(Calendar.SECOND, timeOffTimeOfDay.getSeconds());

                        // interpret interval set
                        switch (mode) {
                            case ScreenOnEntireDay:
                                timerScreenOnOffMode = ScreenMode.On;
                                break;
                            case ScreenOffEntireDay:
                                timerScreenOnOffMode = ScreenMode.Off;
                                break;
                            case SpecifiedTimes:
                                // The window is inclusive: with on at 08:00:00 and off at
                                // 18:00:00, 07:59 gives Off, 12:00 gives On and 18:01 gives Off.
                                // If the off time is earlier than the on time, every moment is
                                // before on or after off, so the result is Off.
                                if (now.before(calendarTurnOn.getTime()) || now.after(calendarTurnOff.getTime()))
                                    timerScreenOnOffMode = ScreenMode.Off;
                                else
                                    timerScreenOnOffMode = ScreenMode.On;
                                break;
                        }
                    }
                }

                // finally set screen
                Boolean changed = timerScreenOnOffModeLast != ScreenMode.Unknown &&
                        timerScreenOnOffModeLast != timerScreenOnOffMode;
                // Unknown on the first run makes changed false; after that it compares with the
                // previous run's decision.
                Log.d("brightbooking-tasks", "ScreenOnOffTask: " + timerScreenOnOffMode + " (" + (changed ? "changed" : "unchanged") + ")");
                if (timerScreenOnOffMode == ScreenMode.Off) {
                    // Off is applied only after a minute without interaction. If it is held back,
                    // timerScreenOnOffModeLast still records Off, so the next Off that is applied
                    // reports changed as false.
                    if ((new Date().getTime() - lastUserInteraction.getTime()) > timerScreenOnOffClickOffDelay) {
                        SettingsUtils.screenMode(ViewBaseActivity.this, ScreenMode.Off);
                        screenOnOffActionOff(changed);
                    }
                }
                else {
                    // On is applied on every run, not only when the mode changes.
                    SettingsUtils.screenMode(ViewBaseActivity.this, ScreenMode.On);
                    screenOnOffActionOn(changed);
                }
                timerScreenOnOffModeLast = timerScreenOnOffMode;
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Its result tells an onStart caller whether to go on with setup: false means the activity
     * stayed initialized across a wake-locked stop. The flag is cleared so the next start sets up
     * normally.
     */
    public boolean onStartNoWakeLock()
    {
        // if wake locked, everything is still initialized
        if (screenOffWakeLockActive == true)
        {
            screenOffWakeLockActive = false;
            Log.d("brightbooking-methods", "OnStop was wake locked, so don't re-initialize, because everything is still initialized");
            return false;
        }
        return true; // continue OnStart
    }

    /**
     * Its result tells an onStop caller whether to go on with teardown: while the screen-off wake
     * lock is held it returns false and sets the flag that the matching onStartNoWakeLock checks.
     */
    public boolean onStopNoWakeLock()
    {
        // keep everything running while the screen off wake lock is held
        if (SettingsUtils.powerManagerWakeLockScreenOff != null)
        {
            if (SettingsUtils.powerManagerWakeLockScreenOff.isHeld())
            {
                screenOffWakeLockActive = true;
                Log.d("brightbooking-methods", "OnStop wake locked, because screen off wake lock is setted");
                return false;
            }
        }
        return true;// continue OnStop
    }
}
