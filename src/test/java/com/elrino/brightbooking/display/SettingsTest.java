package com.elrino.brightbooking.display;

import android.app.Activity;

import com.elrino.brightbooking.display.activities.general.ActivationWaitingForActivationActivity;
import com.elrino.brightbooking.display.activities.management.RebootActivity;
import com.elrino.brightbooking.display.activities.settings.SettingsActivity;
import com.elrino.brightbooking.display.activities.views.rf.ViewRfActivity;
import com.elrino.brightbooking.display.application.MainApplication;
import com.elrino.start.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;

import stubs.platform.PlatformServer;

import static com.elrino.brightbooking.display.ActivatedDisplay.key;
import static com.elrino.brightbooking.display.ActivatedDisplay.preferences;
import static com.elrino.brightbooking.display.ActivatedDisplay.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
    }

    @After
    public void stopPlatform() {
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

        run("longtap settingsCatcher", "type 1111", "tap Log in");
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
}
