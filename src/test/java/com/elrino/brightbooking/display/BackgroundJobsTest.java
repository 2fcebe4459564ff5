package com.elrino.brightbooking.display;

import android.content.Intent;

import com.elrino.brightbooking.display.activities.general.StartActivity;
import com.elrino.brightbooking.display.activities.views.rf.ViewRfActivity;
import com.elrino.brightbooking.display.services.watchdog.WatchdogManager;
import com.elrino.brightbooking.display.special.Webserver;
import com.elrino.brightbooking.display.services.watchdog.prodvxslbe.ProDVXSLBeWatchdogService;
import com.elrino.start.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.devices.DeviceServices;
import stubs.platform.PlatformServer;

import static com.elrino.brightbooking.display.ActivatedDisplay.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The watchdog after activation, the boot and package-replaced receivers, and the embedded web server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BackgroundJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private PlatformServer platform;

    @Before
    public void startPlatform() {
        platform = new PlatformServer().start(0);
        ReflectionHelpers.setStaticField(WatchdogManager.class, "watchdogService", null); // chosen once per process
    }

    @After
    public void stopPlatform() {
        platform.stop();
    }

    @Test
    public void theWatchdogStartedAfterActivationKeepsASessionOfTheHeartbeatsTimeout() throws Exception {
        DeviceServices services = new DeviceServices().start("prodvx", "slbe");
        try {
            Device device = new Device("prodvx", "APPC-10SLBe", folder.newFolder("storage"), null, platform.url());
            ActivatedDisplay.activate(platform, 5, "\"RfReceiverWebserverEnabled\": false");
            device.start();
            device.step();
            assertTrue("StartActivity starts the watchdog", device.service(ProDVXSLBeWatchdogService.class) != null);
            for (int i = 0; i < 40 && !(device.top() instanceof ViewRfActivity); i++) {
                if (device.find("Continue", false) != null) device.command("tap Continue"); // the permission explanations
                device.waitSeconds(0.5);
            }
            until(device, ViewRfActivity.class, 1);
            device.waitSeconds(1);
            com.google.gson.JsonObject session = com.google.gson.JsonParser.parseString(services.stateJson()).getAsJsonObject()
                    .getAsJsonObject("slbe").getAsJsonObject("sessions").getAsJsonObject(RuntimeEnvironment.getApplication().getPackageName());
            assertTrue(session.toString(), session.get("timeOutDuration").getAsInt() > 120000); // twice the RF heartbeat interval
            assertEquals("RestartApplication", session.get("action").getAsString());
        } finally {
            services.stop();
        }
    }

    @Test
    public void bootAndPackageReplacedStartTheApp() throws Exception {
        Device device = new Device(null, null, folder.newFolder("storage"), null, platform.url());
        android.app.Application app = RuntimeEnvironment.getApplication();
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED}) {
            app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
            device.step();
            assertTrue(action, device.top() instanceof StartActivity);
            device.top().finish();
            device.step();
        }
    }

    static String get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8082" + path).openConnection();
        int code = connection.getResponseCode();
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) in.transferTo(bytes);
            return code + " " + connection.getContentType() + " " + bytes.toString(StandardCharsets.ISO_8859_1);
        }
    }

    @Test
    public void theRfScreenStaysUpWhileTheWebServerPortIsTaken() throws Exception {
        try (java.net.ServerSocket taken = new java.net.ServerSocket(Webserver.PORT)) {
            Device device = new Device(null, null, folder.newFolder("storage"), null, platform.url());
            ActivatedDisplay.activate(platform, 5, "\"RfReceiverWebserverEnabled\": true");
            device.start();
            until(device, ViewRfActivity.class, 20);
            device.waitSeconds(5); // each heartbeat tries to start the server again
            assertTrue(device.top() instanceof ViewRfActivity);
        }
    }

    @Test
    public void theWebServerAnswersItsPages() throws Exception {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        frames.write(RfViewTest.frame(1, true));
        frames.write(RfViewTest.frame(2, false));
        File input = folder.newFile("frames.bin");
        Files.write(input.toPath(), frames.toByteArray());
        Device device = new Device(null, null, folder.newFolder("storage"), null, platform.url());
        ActivatedDisplay.activate(platform, 5, "\"RfReceiverWebserverEnabled\": true");
        device.plugUsb(0x0403, 0x6001, input);
        device.start();
        until(device, ViewRfActivity.class, 20);
        device.speed = 10;
        device.waitSeconds(20); // the receiver is read from 15 s on

        assertTrue(get("/").contains("href=\"/activation-code\""));
        assertTrue(get("/activation-code").startsWith("200"));
        String rf = get("/rf?rf_0=10.0.0.1&rf_1=10.0.0.2");
        assertTrue(rf, rf.startsWith("200") && rf.contains("value=\"10.0.0.2\"") && rf.contains("src=\"/rf-data\""));
        String data = get("/rf-data");
        assertTrue(data, data.contains("Occupied") && data.contains("Unoccupied") && data.contains("-56.00dbm"));
        String logs = get("/rf-logs");
        assertTrue(logs, logs.contains("10.0.0.1") && logs.contains("10.0.0.2"));
        assertTrue(get("/rf-queue").startsWith("200 text/html"));
        String logo = get("/assets/logo.png");
        assertTrue(logo.startsWith("200 image/png") && logo.contains("PNG"));
        assertTrue(get("/nothing").startsWith("404 text/html"));
    }
}
