package com.elrino.brightbooking.display;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.elrino.brightbooking.display.activities.general.ActivationWaitingForActivationActivity;
import com.elrino.brightbooking.display.activities.general.ErrorActivity;
import com.elrino.brightbooking.display.activities.general.NotSupportedDeviceActivity;
import com.elrino.brightbooking.display.activities.general.StartActivity;
import com.elrino.brightbooking.display.activities.management.ApplicationVersionUpdateActivity;
import com.elrino.brightbooking.display.activities.management.RebootActivity;
import com.elrino.brightbooking.display.activities.settings.SettingsActivity;
import com.elrino.brightbooking.display.activities.views.rf.ViewRfActivity;
import com.elrino.brightbooking.display.application.MainApplication;
import com.elrino.brightbooking.display.utils.ContextUtils;
import com.elrino.start.Device;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import stubs.platform.PlatformServer;

import static com.elrino.brightbooking.display.ActivatedDisplay.http;
import static com.elrino.brightbooking.display.ActivatedDisplay.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The application update (from a heartbeat and from Settings) and the error, reboot and not-supported screens' timers. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ManagementScreensTest {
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

    private static String suLog() throws Exception {
        Path log = Path.of(System.getenv().getOrDefault("STUBS_SU_LOG", "/tmp/stubs-su.log"));
        return Files.exists(log) ? Files.readString(log) : "";
    }

    /** A rooted ProDVX display (updates and reboots go through su) on the RF view, with an update set on the platform. */
    private JsonObject rfDisplayWithAnUpdate(byte[] apk, String heartbeat) throws Exception {
        device = new Device("zdmid", "17el", folder.newFolder("storage"), null, platform.url());
        MainApplication.getDeviceWrapper().installCertificates(); // installed at an earlier start, so no reboot now
        display = ActivatedDisplay.activate(platform, 5, "\"RfReceiverWebserverEnabled\": false" + heartbeat);
        return JsonParser.parseString(http("POST", platform.url() + "admin/application-update?code=" + display.code + "&name=Next&versionCode=1521",
                "application/vnd.android.package-archive", apk)).getAsJsonObject();
    }

    @Test
    public void anUpdateTheHeartbeatAsksForIsDownloadedCheckedAndInstalled() throws Exception {
        byte[] apk = "an APK of version 1521".getBytes(StandardCharsets.UTF_8);
        rfDisplayWithAnUpdate(apk, "");
        String suBefore = suLog();
        device.start();
        until(device, ApplicationVersionUpdateActivity.class, 20);
        for (int i = 0; i < 20 && !suLog().substring(suBefore.length()).contains("pm install"); i++) device.waitSeconds(0.5);

        String su = suLog().substring(suBefore.length());
        String path = su.substring(su.indexOf("pm install -r -d ") + "pm install -r -d ".length()).split("\\s")[0];
        assertTrue(path, path.endsWith("_v1521.apk"));
        assertArrayEquals(apk, Files.readAllBytes(new File(path).toPath()));

        device.command("installed"); // the device has replaced the app: MY_PACKAGE_REPLACED starts it again
        until(device, StartActivity.class, 10);
    }

    @Test
    public void anUpdateFromSettingsThatFailsTheHashCheckThreeTimesEndsInAReboot() throws Exception {
        JsonObject update = rfDisplayWithAnUpdate("an APK".getBytes(StandardCharsets.UTF_8), ", \"ApplicationVersionUpdateMoment\": 1");
        update.addProperty("FileHash", "00000000000000000000000000000000");
        display.heartbeat("{\"ApplicationVersionUpdate\": " + update + "}");
        device.start();
        until(device, ViewRfActivity.class, 20);
        device.waitSeconds(2); // the heartbeat stores the update: before the next scheduled reboot, so nothing happens yet
        assertTrue(device.top() instanceof ViewRfActivity);

        device.command("longtap settingsCatcher");
        until(device, SettingsActivity.class, 5);
        device.command("tap Update");
        device.step();
        device.command("tap Update");
        Activity updating = until(device, ApplicationVersionUpdateActivity.class, 5);
        for (int i = 0; i < 20 && ((TextView) updating.findViewById(R.id.messageError)).getText().length() == 0; i++) device.waitSeconds(0.5);
        assertEquals(updating.getString(R.string.application_update_download_verifying_failed), ((TextView) updating.findViewById(R.id.messageError)).getText().toString());

        String suBefore = suLog();
        device.speed = 10; // the error stays 30 s, then the reboot screen counts down 30 s
        Activity reboot = until(device, RebootActivity.class, 40);
        assertFalse("the update screen names no reason", reboot.getIntent().hasExtra(RebootActivity.INTENT_EXTRA_REASON));
        for (int i = 0; i < 80 && !suLog().substring(suBefore.length()).contains("reboot"); i++) device.waitSeconds(0.5);
        assertTrue(suLog().substring(suBefore.length()).contains("reboot"));
    }

    @Test
    public void theNotSupportedNoticeAndTheErrorScreenMoveOnByThemselves() throws Exception {
        device = new Device(null, null, folder.newFolder("storage"), null, platform.url());
        ActivatedDisplay.activate(platform, 5, "\"RfReceiverWebserverEnabled\": false");
        NotSupportedDeviceActivity.IS_SHOWN = false;
        device.start();
        until(device, NotSupportedDeviceActivity.class, 10);
        device.speed = 10; // 30 s countdown
        until(device, ViewRfActivity.class, 40);

        Bundle error = new Bundle();
        error.putInt(ErrorActivity.INTENT_EXTRA_ERROR_CODE, 102);
        ContextUtils.redirect(device.top(), ErrorActivity.class, error);
        until(device, ErrorActivity.class, 5);
        until(device, ViewRfActivity.class, 40); // the check after 30 s finds the platform again
    }
}
