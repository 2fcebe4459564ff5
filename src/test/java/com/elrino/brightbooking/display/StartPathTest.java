package com.elrino.brightbooking.display;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.elrino.brightbooking.display.activities.general.ActivationBasicsActivity;
import com.elrino.brightbooking.display.activities.general.ActivationWaitingForActivationActivity;
import com.elrino.brightbooking.display.activities.general.ErrorActivity;
import com.elrino.brightbooking.display.activities.general.NotSupportedDeviceActivity;
import com.elrino.brightbooking.display.activities.general.StartActivity;
import com.elrino.brightbooking.display.activities.management.RebootActivity;
import com.elrino.brightbooking.display.activities.views.MeetWorkVisitActivity;
import com.elrino.brightbooking.display.utils.ContextUtils;
import com.elrino.start.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.net.HttpURLConnection;
import java.net.URL;

import stubs.platform.PlatformServer;

import static com.elrino.brightbooking.display.ActivatedDisplay.logged;
import static com.elrino.brightbooking.display.ActivatedDisplay.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The start path: StartActivity routes a display through setup and activation to its tenant's screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartPathTest {
    private PlatformServer platform;

    @Before
    public void startPlatform() {
        platform = new PlatformServer().start(0);
        NotSupportedDeviceActivity.IS_SHOWN = false;
    }

    @After
    public void stopPlatform() {
        platform.stop();
    }

    private Device device(String manufacturer, String model) {
        return new Device(manufacturer, model, null, null, platform.url());
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static String key(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private void setupDone() {
        preferences().edit().putBoolean(key(R.string.shared_preferences_basics), true)
                .putBoolean(key(R.string.shared_preferences_permissions), true).commit();
    }

    /**
     * A fresh install on a display that reboots: basic setup asks for the permissions, Confirm stores the setup and
     * reboots the device, and after the device's boot the app goes on to the activation code.
     */
    @Test
    public void basicSetupAsksForThePermissionsAndRebootsTheDeviceBeforeTheActivationCode() throws Exception {
        Device device = device("lanvilio", null);
        device.start();
        until(device, ActivationBasicsActivity.class, 10);
        until(device, "the setup's items", () -> device.find("Confirm and reboot", false) != null, 10);
        for (String permission : new String[]{Manifest.permission.CAMERA, Manifest.permission.NFC, Manifest.permission.READ_PHONE_STATE}) {
            assertEquals("asked for " + permission, PackageManager.PERMISSION_GRANTED, RuntimeEnvironment.getApplication().checkSelfPermission(permission));
        }

        device.command("tap confirm_and_reboot");
        assertTrue(preferences().getBoolean(key(R.string.shared_preferences_basics), false));
        until(device, RebootActivity.class, 5);
        device.speed = 10; // the reboot screen counts down 30 s
        until(device, "the device reboots", () -> logged("LanvilioStandIn", "reboot ("), 40);

        device.command("boot");
        Activity waiting = until(device, ActivationWaitingForActivationActivity.class, 10);
        until(device, "shows the code the platform handed out",
                () -> platform.hasCode(((TextView) waiting.findViewById(R.id.activationCodeValue)).getText().toString()), 20);
    }

    @Test
    public void activationShowsTheCodeAndGoesOnToTheTenantScreenOnceActivated() throws Exception {
        Device device = device(null, null);
        setupDone();
        NotSupportedDeviceActivity.IS_SHOWN = true;
        device.start();
        Activity waiting = until(device, ActivationWaitingForActivationActivity.class, 10);

        String code = "";
        for (int i = 0; i < 40 && !platform.hasCode(code); i++) {
            device.waitSeconds(0.5);
            code = ((TextView) waiting.findViewById(R.id.activationCodeValue)).getText().toString();
        }
        assertTrue("shows the code the platform handed out: " + code, platform.hasCode(code));
        assertEquals(code, preferences().getString(key(R.string.shared_preferences_activation_code), ""));

        HttpURLConnection admin = (HttpURLConnection) new URL(platform.url() + "admin/activate?code=" + code + "&tenantType=1&profile=0").openConnection();
        admin.setRequestMethod("POST");
        assertEquals(200, admin.getResponseCode());

        device.speed = 10; // the app polls once a minute
        until(device, MeetWorkVisitActivity.class, 90);
        assertFalse(preferences().getString(key(R.string.shared_preferences_token), "").isEmpty());
        assertEquals(1, preferences().getInt(key(R.string.shared_preferences_tenant_type), 0));
    }

    @Test
    public void aChangedVersionRebootsARootedDeviceFirst() throws Exception {
        Device device = device("zdmid", "17el"); // a rooted ProDVX: its reboot and LEDs go through su
        setupDone();
        preferences().edit().putInt(key(R.string.shared_preferences_version_code), 1519).commit();
        device.start();
        Activity reboot = until(device, RebootActivity.class, 10);
        assertEquals(105, reboot.getIntent().getExtras().getInt("INTENT_EXTRA_REASON"));
        assertEquals(1520, preferences().getInt(key(R.string.shared_preferences_version_code), 0));
    }

    @Test
    public void anUnsupportedDeviceGetsTheNoticeThenContinues() throws Exception {
        Device device = device("Acme", "Panel 1"); // DeviceUnrecognized
        setupDone();
        device.start();
        Activity notice = until(device, NotSupportedDeviceActivity.class, 10);
        assertEquals("Acme Panel 1", ((TextView) notice.findViewById(R.id.info_manufacturer_and_model)).getText().toString());
        device.command("tap continue_now");
        until(device, ActivationWaitingForActivationActivity.class, 5);
    }

    @Test
    public void theErrorScreensRetryStartsOver() throws Exception {
        Device device = device(null, null);
        setupDone();
        device.start();
        until(device, NotSupportedDeviceActivity.class, 10); // the first start's timer has run
        Bundle error = new Bundle();
        error.putInt(ErrorActivity.INTENT_EXTRA_ERROR_CODE, 101);
        ContextUtils.redirect(device.top(), ErrorActivity.class, error);
        until(device, ErrorActivity.class, 5);
        device.command("tap retry");
        device.step();
        assertTrue(device.top() instanceof StartActivity);
        until(device, ActivationWaitingForActivationActivity.class, 5);
    }
}
