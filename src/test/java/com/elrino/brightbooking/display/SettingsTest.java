package com.elrino.brightbooking.display;

import android.app.Activity;
import android.net.http.SslError;
import android.provider.Settings;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.elrino.brightbooking.display.activities.general.ActivationWaitingForActivationActivity;
import com.elrino.brightbooking.display.activities.management.RebootActivity;
import com.elrino.brightbooking.display.activities.settings.SettingsActivity;
import com.elrino.brightbooking.display.activities.views.rf.ViewRfActivity;
import com.elrino.brightbooking.display.activities.views.webApp.ViewWebAppActivity;
import com.elrino.brightbooking.display.activities.views.webApp.communication.receive.browsers.WebViewCommunicationReceiver;
import com.elrino.brightbooking.display.application.MainApplication;
import com.elrino.brightbooking.display.services.watchdog.WatchdogManager;
import com.elrino.brightbooking.display.services.watchdog.prodvx.ProDVXWatchdogService;
import com.elrino.brightbooking.display.utils.ContextUtils;
import com.elrino.start.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.devices.DeviceServices;

import stubs.platform.PlatformServer;

import static com.elrino.brightbooking.display.ActivatedDisplay.key;
import static com.elrino.brightbooking.display.ActivatedDisplay.preferences;
import static com.elrino.brightbooking.display.ActivatedDisplay.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, reached from the tenant's screen behind the profile's PIN: the device, server and application entries. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private PlatformServer platform;
    private Device device;
    private ActivatedDisplay display;

    @Before
    public void startPlatform() {
        platform = new PlatformServer().start(0);
        ReflectionHelpers.setStaticField(WatchdogManager.class, "watchdogService", null); // chosen once per process
        ContextUtils.redirectTo = null;
    }

    @After
    public void stopPlatform() {
        if (device != null && device.top() != null) {
            device.top().finish(); // ends the screen, and with it the web-app view's control server on its port
            device.step();
        }
        platform.stop();
    }

    /** A rooted ProDVX display (its LEDs, screen and reboot go through su) on the RF view whose profile protects the settings with PIN 4321; opens them. */
    private Activity openSettings() throws Exception {
        device = new Device("zdmid", "17el", folder.newFolder("storage"), null, platform.url());
        MainApplication.getDeviceWrapper().installCertificates(); // installed at an earlier start, so no reboot now
        display = ActivatedDisplay.activate(platform, 5, "\"RfReceiverWebserverEnabled\": false");
        display.heartbeat("{\"Profile\": {\"Type\": 5, \"Id\": 1, \"Name\": \"RF\", \"DeviceVolumeLevel\": 50,"
                + " \"DeviceProtectedSettings\": true, \"DeviceProtectedSettingsPincode\": \"4321\"}}");
        device.start();
        until(device, ViewRfActivity.class, 20);
        device.waitSeconds(2); // the first heartbeat stores the profile

        run("swipe linearLayoutRoot down left up", "type 1111", "tap Log in"); // the gesture asks for the PIN too
        assertEquals("Wrong PIN code", ShadowToast.getTextOfLatestToast());
        assertTrue(device.top() instanceof ViewRfActivity);

        run("longtap settingsCatcher", "type 4321", "tap Log in");
        return until(device, SettingsActivity.class, 5);
    }

    /** Commands as the start takes them, the app running on a step after each. */
    private void run(String... commands) throws Exception {
        for (String command : commands) {
            device.command(command);
            device.step();
        }
    }

    private static String suLog() throws Exception {
        Path log = Path.of(System.getenv().getOrDefault("STUBS_SU_LOG", "/tmp/stubs-su.log"));
        return Files.exists(log) ? Files.readString(log) : "";
    }

    @Test
    public void deviceAndServerEntriesActOnTheDeviceAndTheStoredServer() throws Exception {
        openSettings();
        String suBefore = suLog();

        run("tap Disable HTTPS certificate verification");
        assertTrue(preferences().getBoolean(key(R.string.settings_device_disable_https_certificate_verification), false));

        run("tap System functions", "tap Volume control", "tap 30 %", "tap Back", "tap LED control", "tap Red", "tap Back", "tap Close");
        device.waitSeconds(2);
        android.media.AudioManager audio = (android.media.AudioManager) device.top().getSystemService(android.content.Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC) * 30 / 100, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
        String su = suLog().substring(suBefore.length());
        assertTrue(su, su.contains("echo 255 > /sys/class/leds/led-front-red/brightness") && su.contains("echo 0 > /sys/class/leds/led-front-green/brightness"));

        // the server: a new web API URL is stored where the app reads it, and the test asks that server
        String url = platform.url().replace("127.0.0.1", "localhost");
        run("tap Web API URL", "type edit " + url, "tap OK");
        assertEquals(url, preferences().getString(key(R.string.shared_preferences_web_api_url), ""));
        preferences().edit().remove(key(R.string.shared_preferences_web_app_url)).commit();
        run("tap Test the connection");
        device.waitSeconds(2);
        String webApp = preferences().getString(key(R.string.shared_preferences_web_app_url), "");
        assertTrue(webApp, webApp.startsWith(platform.url() + "webapp/"));
        assertTrue(device.find("The connection succeeded: " + webApp, false) != null);
        run("tap OK");

        run("tap Reboot", "tap Reboot");
        Activity reboot = until(device, RebootActivity.class, 5);
        assertEquals(102, reboot.getIntent().getExtras().getInt("INTENT_EXTRA_REASON"));
    }

    @Test
    public void applicationEntriesUnlockTheDeveloperToolsAndDeactivate() throws Exception {
        openSettings();
        for (int i = 0; i < 10; i++) run("tap Version");
        assertEquals("Developer tools are active now", ShadowToast.getTextOfLatestToast());
        run("tap Browser", "tap WebView");
        assertEquals("webview", preferences().getString(key(R.string.settings_developer_tools_browser), ""));

        run("tap Deactivate", "tap Deactivate");
        device.waitSeconds(1);
        run("tap OK");
        assertEquals("", preferences().getString(key(R.string.shared_preferences_token), ""));
        assertTrue(display.state().toString(), display.state().getAsJsonArray("codes").get(0).getAsJsonObject().get("deactivated").getAsBoolean());
        assertEquals("default", preferences().getString(key(R.string.settings_developer_tools_browser), ""));

        // the person points the display at its server again and leaves: it asks for a new activation code
        run("tap Web API URL", "type edit " + platform.url(), "tap OK", "back");
        until(device, ActivationWaitingForActivationActivity.class, 10);
    }

    /** Runs the device until the condition holds, or fails after the given seconds of the real clock (the stand-ins answer in real time). */
    private void waitFor(String what, BooleanSupplier condition, double seconds) throws Exception {
        for (long end = System.nanoTime() + (long) (seconds * 1e9); System.nanoTime() < end && !condition.getAsBoolean(); ) device.waitSeconds(0.2);
        assertTrue(what, condition.getAsBoolean());
    }

    /** The watchdog events the app sent to the watchdog service. */
    private static long watchdogEvents() {
        return ShadowLog.getLogsForTag("brightbooking-watchdog").stream().filter(log -> log.msg.startsWith("Trigger ")).count();
    }

    private static boolean watchdogGot(String event) {
        return ShadowLog.getLogsForTag("brightbooking-watchdog").stream().anyMatch(log -> log.msg.equals("Event incoming: " + event));
    }

    @Test
    public void deviceEntriesOpenTheSystemScreensDriveTheDeviceAndTheWatchdogAndExit() throws Exception {
        DeviceServices services = new DeviceServices().start("prodvx");
        try {
            device = new Device("prodvx", "R23-Series", folder.newFolder("storage"), null, platform.url());
            preferences().edit().putBoolean(key(R.string.shared_preferences_basics), true)
                    .putBoolean(key(R.string.shared_preferences_permissions), true).commit();
            device.start();
            until(device, ActivationWaitingForActivationActivity.class, 20);
            assertNotNull("the watchdog service runs", device.service(ProDVXWatchdogService.class));
            run("longtap settingsCatcher");
            until(device, SettingsActivity.class, 5);

            // connection and date/time: kiosk mode off, the system's settings screens
            run("tap Connection", "tap Date and time", "tap OK");
            assertEquals(List.of(Settings.ACTION_SETTINGS, Settings.ACTION_DATE_SETTINGS), device.systemScreens);
            waitFor("kiosk mode off", () -> Boolean.FALSE.equals(((Map<?, ?>) services.state().get("prodvx")).get("kiosk")), 5);

            // system functions: kiosk mode, the screen off and on again, the watchdog stopped
            run("tap System functions", "tap Kiosk mode", "tap On");
            waitFor("kiosk mode on", () -> Boolean.TRUE.equals(((Map<?, ?>) services.state().get("prodvx")).get("kiosk")), 5);
            run("tap Off", "tap Back", "tap Screen on/off", "tap Turn off");
            waitFor("the screen goes off", () -> Boolean.FALSE.equals(((Map<?, ?>) services.state().get("prodvx")).get("screenBacklightOn")), 5);
            waitFor("and on again", () -> Boolean.TRUE.equals(((Map<?, ?>) services.state().get("prodvx")).get("screenBacklightOn")), 10);
            run("tap Watchdog");
            waitFor("the watchdog service gets the stop", () -> watchdogGot("WATCHDOG_EVENT_STOP"), 5);
            run("back");

            // the watchdog switch off: stored, and the app sends the watchdog nothing more
            run("tap Watchdog service", "tap OK");
            assertFalse(preferences().getBoolean(key(R.string.settings_device_watchdog_service), true));
            long events = watchdogEvents();
            run("back");
            until(device, ActivationWaitingForActivationActivity.class, 20);
            device.waitSeconds(2);
            assertEquals(events, watchdogEvents());

            // on again: the waiting screen's event reaches the watchdog again
            run("longtap settingsCatcher");
            until(device, SettingsActivity.class, 5);
            run("tap Watchdog service", "back");
            assertTrue(preferences().getBoolean(key(R.string.settings_device_watchdog_service), false));
            until(device, ActivationWaitingForActivationActivity.class, 20);
            waitFor("the watchdog hears from the app again", () -> watchdogEvents() > events, 5);

            // exit: with the watchdog's notice, the watchdog is told and the app leaves
            run("longtap settingsCatcher");
            until(device, SettingsActivity.class, 5);
            run("tap Exit");
            assertNotNull(device.find("Exit the app?\n\nThe watchdog is enabled and will start the app again.", false));
            run("tap button1");
            waitFor("the watchdog service gets the exit", () -> watchdogGot("WATCHDOG_EVENT_EXIT"), 5);
            assertEquals(null, device.top());
        } finally {
            services.stop();
        }
    }

    @Test
    public void theGestureAsksForThePinAndTheAdminAndCertificateSwitchesReachTheWebApp() throws Exception {
        device = new Device("lanvilio", null, folder.newFolder("storage"), null, platform.url());
        preferences().edit().putString(key(R.string.settings_developer_tools_browser), "webview").commit();
        display = ActivatedDisplay.activate(platform, 0, "");
        StringBuilder profile = new StringBuilder("{\"Profile\": {\"Type\": 0, \"Id\": 1, \"Name\": \"Room\", \"DeviceVolumeLevel\": 50,"
                + " \"DisplayIsControl\": true, \"DeviceProtectedSettings\": true, \"DeviceProtectedSettingsPincode\": \"4321\"");
        for (String day : new String[]{"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"}) {
            profile.append(", \"OnOffTimes").append(day).append("Mode\": 1");
        }
        display.heartbeat(profile.append("}}").toString());
        device.start();
        until(device, ViewWebAppActivity.class, 20);
        device.waitSeconds(2); // the first heartbeat stores the profile

        // down, left, up on the web app: the PIN, then Settings
        run("swipe browserWebView down left");
        assertTrue(device.find("Log in", false) == null);
        run("swipe browserWebView up");
        assertNotNull("the PIN dialog", device.find("Log in", false));
        run("type 4321", "tap Log in");
        until(device, SettingsActivity.class, 5);

        run("tap Admin mode", "tap Disable HTTPS certificate verification");
        assertTrue(preferences().getBoolean(key(R.string.settings_device_admin_mode), false));
        run("back");
        ViewWebAppActivity activity = (ViewWebAppActivity) until(device, ViewWebAppActivity.class, 20);
        WebView webView = activity.findViewById(R.id.browserWebView);

        // the page asks for the admin mode: the app tells it it is on
        WebViewCommunicationReceiver page = ActivatedDisplay.pageReady(device, activity);
        page.requestAdminMode();
        waitFor("the page hears the admin mode is on", () -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).matches("(?s).*androidAdminModeUpdate.*true.*"), 5);

        // a certificate the web view cannot verify: it goes on
        boolean[] proceeded = {false};
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }
        }, null);
        assertTrue(proceeded[0]);
    }
}
