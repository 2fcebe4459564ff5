package com.elrino.brightbooking.display.views;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.view.View;

import com.elrino.brightbooking.display.ActivatedDisplay;
import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.activities.general.ErrorActivity;
import com.elrino.brightbooking.display.activities.general.NotSupportedDeviceActivity;
import com.elrino.brightbooking.display.activities.general.StartActivity;
import com.elrino.brightbooking.display.activities.management.RebootActivity;
import com.elrino.brightbooking.display.activities.views.webApp.ViewWebAppActivity;
import com.elrino.brightbooking.display.activities.views.webApp.communication.receive.browsers.WebViewCommunicationReceiver;
import com.elrino.start.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.platform.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.elrino.brightbooking.display.ActivatedDisplay.logged;
import static org.robolectric.Shadows.shadowOf;

/** MeetWorkVisitActivity: the heartbeat to the platform, then the screen of the display's profile; the base screen's timers. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MeetWorkVisitTest {
    private PlatformServer platform;
    private Device device;

    @Before
    public void startPlatform() {
        platform = new PlatformServer().start(0);
        NotSupportedDeviceActivity.IS_SHOWN = true;
    }

    @After
    public void stopPlatform() {
        if (device != null && device.top() != null) {
            device.top().finish(); // ends the screen, and with it its timers and the control server on its port
            device.step();
        }
        platform.stop();
    }

    private Activity until(Class<? extends Activity> type, double seconds) throws Exception {
        return ActivatedDisplay.until(device, type, seconds);
    }

    private void until(String what, BooleanSupplier condition, double seconds) throws Exception {
        ActivatedDisplay.until(device, what, condition, seconds);
    }

    private String state() {
        try {
            return ActivatedDisplay.http("GET", platform.url() + "admin/state", null, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void theHeartbeatLeadsToTheProfilesScreenAndTheKioskCheckerBringsTheAppBack() throws Exception {
        device = new Device(null, null, null, null, platform.url());
        ActivatedDisplay.activate(platform, 1, ""); // a way finder
        device.start();
        until(ViewWebAppActivity.class, 20);
        assertTrue("the platform got the heartbeat", state().contains("\"heartbeat\":[{\"FullRefresh\":true"));

        // another app comes to the front: the kiosk checker starts the app over
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("com.example.other", 4242, new String[]{"com.example.other"});
        other.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> before = activityManager.getRunningAppProcesses();
        shadowOf(activityManager).setProcesses(List.of(other));
        for (int i = 0; i < 400 && !logged("brightbooking-context", "Redirect from ViewWebAppActivity to StartActivity"); i++) Thread.sleep(50);
        shadowOf(activityManager).setProcesses(before); // the app is in front again
        until(StartActivity.class, 2);
        until(ViewWebAppActivity.class, 20);
    }

    @Test
    public void aHeartbeatWithoutAProfileSendsTheWebAppBackToTheStart() throws Exception {
        device = new Device(null, null, null, null, platform.url());
        ActivatedDisplay display = ActivatedDisplay.activate(platform, 1, ""); // a way finder
        device.start();
        WebViewCommunicationReceiver page = ActivatedDisplay.pageReady(device, (ViewWebAppActivity) until(ViewWebAppActivity.class, 20));
        display.heartbeat("{\"Profile\": null}"); // the administrator takes the display's profile away
        page.notifyChanged();
        until("the web app sends the display back to the start", () -> logged("brightbooking-context", "Redirect from ViewWebAppActivity to StartActivity"), 10);
    }

    @Test
    public void anUnknownProfileGetsTheErrorScreen() throws Exception {
        device = new Device(null, null, null, null, platform.url());
        ActivatedDisplay.activate(platform, 2, ""); // a room profile, which this app does not show
        device.start();
        Activity error = until(ErrorActivity.class, 20);
        assertEquals(200, error.getIntent().getIntExtra("INTENT_EXTRA_ERROR_CODE", 0));
    }

    @Test
    public void theBaseScreensTimersCheckTheConnectionSendHeartbeatsSwitchTheScreenAndReboot() throws Exception {
        String today = LocalDate.now().getDayOfWeek().getDisplayName(java.time.format.TextStyle.FULL, Locale.ENGLISH);
        device = new Device("lanvilio", null, null, null, platform.url());
        ActivatedDisplay display = ActivatedDisplay.activate(platform, 0, "");
        display.heartbeat("{\"Profile\": {\"OnOffTimes" + today + "Mode\": 0}}"); // screen off all day
        device.start();
        ViewWebAppActivity activity = (ViewWebAppActivity) until(ViewWebAppActivity.class, 20);
        ActivatedDisplay.pageReady(device, activity);

        // nobody touched the screen for two minutes; the timers' periods (minutes) are made seconds
        activity.lastUserInteraction = new Date(new Date().getTime() - TimeUnit.MINUTES.toMillis(2));
        activity.stopTasks();
        for (String timer : new String[]{"timerConnectionInterval", "timerRebootInterval", "timerHeartbeatInterval", "timerScreenOnOffInterval"}) {
            ReflectionHelpers.setField(activity, timer, 1000L);
        }
        int connectionChecks = ShadowLog.getLogsForTag("brightbooking-request").stream().filter(log -> log.msg.contains("web-app-url (GET")).toArray().length;
        activity.startTasks();

        until("a partial heartbeat gets 304", () -> logged("brightbooking-tasks", "HeartbeatTask: no update available")
                && state().contains("\"FullRefresh\":false"), 10);
        until("the connection check asks for the web app URL", () -> ShadowLog.getLogsForTag("brightbooking-request").stream()
                .filter(log -> log.msg.contains("web-app-url (GET")).toArray().length > connectionChecks, 10);
        View catcher = activity.findViewById(R.id.screenOffClickCatcher);
        until("the screen goes off on schedule", () -> catcher.getVisibility() == View.VISIBLE
                && logged("LanvilioStandIn", "setDisplayPowerMode mode 0"), 10);

        // the platform schedules a reboot a minute ago: the display reboots
        String rebootAt = new SimpleDateFormat("HH:mm:ss").format(new Date(new Date().getTime() - TimeUnit.MINUTES.toMillis(1)));
        display.heartbeat("{\"Profile\": {\"OnOffTimes" + today + "Mode\": 0, \"DeviceScheduledRebootAt\": \"" + rebootAt + "\"}}");
        Activity reboot = until(RebootActivity.class, 15);
        assertEquals(101, reboot.getIntent().getIntExtra("INTENT_EXTRA_REASON", 0));
    }
}
