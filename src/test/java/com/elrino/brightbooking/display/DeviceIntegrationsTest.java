package com.elrino.brightbooking.display;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import com.elrino.brightbooking.display.activities.general.ActivationBasicsActivity;
import com.elrino.brightbooking.display.activities.general.ActivationWaitingForActivationActivity;
import com.elrino.brightbooking.display.activities.general.NotSupportedDeviceActivity;
import com.elrino.brightbooking.display.activities.general.StartActivity;
import com.elrino.brightbooking.display.activities.management.RebootActivity;
import com.elrino.brightbooking.display.activities.settings.SettingsActivity;
import com.elrino.brightbooking.display.application.MainApplication;
import com.elrino.brightbooking.display.application.core.LedMode;
import com.elrino.brightbooking.display.application.core.ScreenMode;
import com.elrino.brightbooking.display.device.IDevice;
import com.elrino.brightbooking.display.services.watchdog.WatchdogManager;
import com.elrino.brightbooking.display.services.watchdog.prodvx.ProDVXWatchdogService;
import com.elrino.brightbooking.display.services.watchdog.prodvxslbe.ProDVXSLBeWatchdogService;
import com.elrino.brightbooking.display.special.ShellCommandController;
import com.elrino.brightbooking.display.utils.ContextUtils;
import com.elrino.brightbooking.display.utils.SettingsUtils;
import com.elrino.start.Device;
import com.jrummyapps.android.shell.Shell;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import stubs.devices.DeviceServices;
import stubs.platform.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each device class that DeviceFactory creates, from the start: the display is set up (not yet activated), the
 * app starts with the manufacturer and model set, initialises its device and then asks it for what the
 * settings and the screens ask of it. What the device did is read from the device services stand-in, the su
 * stand-in's log, or the vendor SDK stand-ins' logs.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeviceIntegrationsTest {
    private PlatformServer platform;
    private DeviceServices services;
    private File suLog = new File(System.getenv().getOrDefault("STUBS_SU_LOG", "target/stubs-su.log"));
    private long suLogStart;
    private boolean rootBefore, rootCheckedBefore;
    private Shell.Console consoleBefore;
    /** false: a device without root, whose su refuses the app (the console is then the device's own shell) */
    private boolean root = true;
    /** false: a fresh install, which goes through basic setup first */
    private boolean setupDone = true;

    @Before
    public void reset() {
        platform = new PlatformServer().start(0);
        NotSupportedDeviceActivity.IS_SHOWN = false;
        ReflectionHelpers.setStaticField(StartActivity.class, "FIRST", true);
        ReflectionHelpers.setStaticField(WatchdogManager.class, "watchdogService", null);
        // a device starts a new process: root not checked yet and no console (Device drops it; put back as found after the test)
        rootBefore = ShellCommandController.HAS_ROOT_ACCESS;
        rootCheckedBefore = ShellCommandController.HAS_ROOT_ACCESS_INITALIZED;
        consoleBefore = ReflectionHelpers.getStaticField(ShellCommandController.class, "console");
        ShellCommandController.HAS_ROOT_ACCESS_INITALIZED = false;
        suLogStart = suLog.length();
    }

    @After
    public void stop() {
        platform.stop();
        if (services != null) services.stop();
        ReflectionHelpers.setStaticField(ShellCommandController.class, "console", consoleBefore);
        ShellCommandController.HAS_ROOT_ACCESS = rootBefore;
        ShellCommandController.HAS_ROOT_ACCESS_INITALIZED = rootCheckedBefore;
    }

    private Device start(String manufacturer, String model, String... deviceServices) throws Exception {
        if (deviceServices.length > 0) {
            services = new DeviceServices();
            for (String service : deviceServices) {
                if (service.contains("=")) services.set(service.substring(0, service.indexOf('=')), service.substring(service.indexOf('=') + 1));
            }
            services.start(java.util.Arrays.stream(deviceServices).filter(s -> !s.contains("=")).toArray(String[]::new));
            assertTrue("device services started: " + services.failed(), services.failed().isEmpty());
        }
        Device device = new Device(manufacturer, model, null, null, platform.url(), root);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(key(R.string.shared_preferences_basics), setupDone)
                .putBoolean(key(R.string.shared_preferences_permissions), setupDone).commit();
        device.speed = 5;
        device.start();
        return device;
    }

    /**
     * A fresh install's basic setup, as a person goes through it: Continue on each prompt the setup shows (the system
     * screen it opens is granted), Confirm and reboot, and the boot once the device has rebooted.
     */
    private static void basicSetup(Device device, Supplier<Boolean> rebooted) throws Exception {
        ActivatedDisplay.until(device, ActivationBasicsActivity.class, 20);
        until(device, "the setup's items", 20, () -> device.find("Confirm and reboot", false) != null);
        device.waitSeconds(2);
        while (device.find("Continue", false) != null) {
            device.command("tap Continue");
            device.waitSeconds(2);
        }
        device.command("tap confirm_and_reboot");
        until(device, "the device reboots", 60, rebooted);
        device.command("boot");
    }

    private static String key(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static IDevice device() {
        return MainApplication.getDeviceWrapper();
    }

    /** Runs the device until the condition holds, or fails after the given seconds of the real clock (the stand-ins answer in real time). */
    private static void until(Device device, String what, double seconds, Supplier<Boolean> condition) throws Exception {
        for (long end = System.nanoTime() + (long) (seconds * 1e9); System.nanoTime() < end; ) {
            if (condition.get()) return;
            device.waitSeconds(0.5);
        }
        assertTrue(what, condition.get());
    }

    @SuppressWarnings("unchecked")
    private Object state(String path) {
        Object at = services.state();
        for (String part : path.split("\\.")) {
            if (!(at instanceof Map)) return null;
            at = ((Map<String, Object>) at).get(part);
        }
        return at instanceof Double && (Double) at == Math.rint((Double) at) ? (Object) (int) (double) (Double) at : at;
    }

    private String suCommands() throws Exception {
        if (!suLog.exists()) return "";
        byte[] all = Files.readAllBytes(suLog.toPath());
        return new String(all, (int) Math.min(suLogStart, all.length), (int) Math.max(0, all.length - suLogStart), StandardCharsets.UTF_8);
    }

    private static String logs(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) text.append(item.msg).append('\n');
        return text.toString();
    }

    private static File apk() throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "update.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), "PK update".getBytes(StandardCharsets.UTF_8));
        return apk;
    }

    /** The settings screen names the device class. */
    private static void settingsName(Device device, String name) throws Exception {
        ContextUtils.redirect(device.top(), SettingsActivity.class);
        ActivatedDisplay.until(device, SettingsActivity.class, 5);
        device.waitSeconds(1);
        assertNotNull("settings show Device " + name, device.find("Device " + name, false));
    }

    @Test
    public void proDvxRootedRunsItsShellCommandsInstallsTheCertificateAndReboots() throws Exception {
        new File(System.getenv().getOrDefault("STUBS_SU_ROOT", "target/stubs-su-root"), "system/etc/security/cacerts/c90bc37d.0").delete();
        Device device = start("zdmid", "APPC-10SLB");
        Activity reboot = ActivatedDisplay.until(device, RebootActivity.class, 20);
        assertEquals(104, reboot.getIntent().getExtras().getInt("INTENT_EXTRA_REASON"));
        device.command("tap reboot_now");
        device().ledControl(LedMode.Red);
        device().applicationUpdate("/sdcard/update.apk");
        until(device, "su ran reboot, the LED frame and the install", 30, () -> {
            try {
                String commands = suCommands();
                return commands.contains("\treboot\n") && commands.contains("echo -en '\\x55\\xAA") && commands.contains("pm install -r -d /sdcard/update.apk");
            } catch (Exception e) {
                return false;
            }
        });
        String commands = suCommands();
        assertTrue(commands, commands.contains("cp ") && commands.contains("/system/etc/security/cacerts/c90bc37d.0"));
        assertTrue(commands, commands.contains("setprop persist.sys.hideStatusBar true"));
        assertTrue(commands, commands.contains("busybox stty -F /dev/ttyS1 115200"));
        assertTrue(commands, commands.contains("\\xF1\\x00\\x7F\\x00"));
    }

    @Test
    public void proDvxWithoutRootSendsItsBroadcasts() throws Exception {
        root = false;
        Device device = start("zdmid", "APPC-10SLB");
        ActivatedDisplay.until(device, ActivationWaitingForActivationActivity.class, 20);
        device().ledControl(LedMode.Orange);
        device().reboot();
        StringBuilder sent = new StringBuilder();
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            sent.append(broadcast.getAction()).append(' ').append(broadcast.getExtras()).append('\n');
        }
        assertTrue(sent.toString(), sent.toString().contains("com.prodvx.elrino.action.kioskmode Bundle[{enable=true}]"));
        assertTrue(sent.toString(), sent.toString().contains("com.prodvx.elrino.action.ledcolorcontrol Bundle[{color=orange}]"));
        assertTrue(sent.toString(), sent.toString().contains("com.prodvx.elrino.action.reboot"));
    }

    @Test
    public void proDvxWithoutRootRunsItsCommandsInTheDevicesOwnShell() throws Exception {
        root = false;
        Device device = start("zdmid", "17el"); // DeviceProDvx: kiosk, LEDs and backlight are shell commands
        until(device, "the kiosk's commands in the shell stand-in's log", 30, () -> {
            try {
                return suCommands().contains("\tsetprop persist.sys.hideStatusBar true\n");
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(false, device().rebootPossible());
    }

    @Test
    public void proDvxApiDrivesTheApiAndItsWatchdog() throws Exception {
        File sdcard = Files.createTempDirectory("device-sdcard").toFile();
        Device device = start("prodvx", "R23-Series", "prodvx", "prodvx.sdcard=" + sdcard);
        ActivatedDisplay.until(device, ActivationWaitingForActivationActivity.class, 20);
        assertEquals("PDX00000001", device().getSerialNumber());
        assertEquals(true, state("prodvx.kiosk"));
        assertNotNull("the watchdog service is started", device.service(ProDVXWatchdogService.class));
        device().ledControl(LedMode.Green);
        SettingsUtils.screenMode(device.top(), ScreenMode.Off);
        device().reboot();
        // the device's files are the stand-in's folder: a file of this machine is not on the device
        Files.write(new File(sdcard, "update.apk").toPath(), "PK update".getBytes(StandardCharsets.UTF_8));
        String appsOwnFile = apk().getPath();
        device().applicationUpdate(appsOwnFile);
        device().applicationUpdate("/sdcard/update.apk");
        until(device, "the API took LED, screen, reboot, install and the watchdog", 30,
                () -> Integer.valueOf(255).equals(state("prodvx.leds.green")) && Boolean.FALSE.equals(state("prodvx.screenBacklightOn"))
                        && Integer.valueOf(1).equals(state("prodvx.rebootRequests")) && ((Map<?, ?>) state("prodvx.installs")).size() == 1
                        && Boolean.FALSE.equals(state("prodvx.watchdogEnabled")) && logs("brightbooking-device").contains("installFile failed for " + appsOwnFile));
        assertEquals("/sdcard/update.apk", ((Map<?, ?>) ((Map<?, ?>) state("prodvx.installs")).values().iterator().next()).get("file"));
    }

    @Test
    public void slbeConfiguresItsWatchdog() throws Exception {
        Device device = start("prodvx", "APPC-10SLBe", "prodvx", "slbe");
        ActivatedDisplay.until(device, ActivationWaitingForActivationActivity.class, 20);
        assertNotNull("the watchdog service is started", device.service(ProDVXSLBeWatchdogService.class));
        // Waiting for activation: a session that reboots the display when it is no longer fed.
        until(device, "a watchdog session that reboots", 30, () -> {
            Map<?, ?> session = (Map<?, ?>) ((Map<?, ?>) state("slbe.sessions")).get("com.elrino.brightbooking.display");
            return session != null && "reboot".equals(session.get("action")) && ((Number) session.get("timeOutDuration")).intValue() >= 3600 * 1000;
        });
    }

    @Test
    public void slbeWithAnApiAppBelowVersion24GetsTheNoticeWithItsSerial() throws Exception {
        Device device = start("prodvx", "APPC-10SLBe", "prodvx", "prodvx.apiAppVersionCode=23");
        Activity notice = ActivatedDisplay.until(device, NotSupportedDeviceActivity.class, 20);
        assertEquals("PDX00000001", ((TextView) notice.findViewById(R.id.info_serial_number)).getText().toString());
    }

    @Test
    public void philipsSpeaksSicp() throws Exception {
        setupDone = false;
        Device device = start("philips", "10BDL4151T", "philips");
        basicSetup(device, () -> ((List<?>) state("philips.rejectedFrames")).contains("04010005 NAV")); // the reboot screen's restart frame (no data) reached the display
        assertTrue("all-files access granted in the system's screen", device.systemScreens.contains(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION));
        ActivatedDisplay.until(device, ActivationWaitingForActivationActivity.class, 20);
        assertEquals("PH00000001", device().getSerialNumber());
        assertEquals(false, state("philips.navigationBarEnabled"));
        device().ledControl(LedMode.Red);
        device().volumeLevel(30);
        SettingsUtils.screenMode(device.top(), ScreenMode.Off);
        until(device, "LED, volume and screen set over SICP", 30,
                () -> Integer.valueOf(0x55).equals(state("philips.led.red")) && Integer.valueOf(30).equals(state("philips.volumeSpeaker")) && Boolean.FALSE.equals(state("philips.screenOn")));
    }

    @Test
    public void lanvilioUsesTheSdk() throws Exception {
        Device device = start("Lanvilio", "LV-10");
        ActivatedDisplay.until(device, ActivationWaitingForActivationActivity.class, 20);
        device().ledControl(LedMode.Orange);
        SettingsUtils.screenMode(device.top(), ScreenMode.Off);
        device().reboot();
        device().applicationUpdate(apk().getPath());
        device.waitSeconds(1);
        String log = logs("LanvilioStandIn");
        assertTrue(log, log.contains("mode 1 colour 3"));
        assertTrue(log, log.contains("setDisplayPowerMode mode 0 display 0"));
        assertTrue(log, log.contains("reboot ("));
        assertTrue(log, log.contains("installApp " + apk().getPath()));
    }

    @Test
    public void iadeaLogsInAndDrivesItsRestApi() throws Exception {
        Device device = start("IAdea", "XDS-1078", "iadea", "iadea.addonId=elrino");
        ActivatedDisplay.until(device, ActivationWaitingForActivationActivity.class, 20);
        assertEquals("IA00000001", device().getSerialNumber());
        device().ledControl(LedMode.Red);
        SettingsUtils.screenMode(device.top(), ScreenMode.Off);
        device().volumeLevel(40);
        device().reboot();
        until(device, "IAdea light, display, audio and reboot", 30,
                () -> "#ff0000".equals(state("iadea.lights.frame.color")) && "off".equals(state("iadea.displays.0"))
                        && Integer.valueOf(40).equals(state("iadea.audioOut.0.level")) && Integer.valueOf(1).equals(state("iadea.rebootRequests")));
    }

    @Test
    public void sonyDrivesItsRestApiAndUploadsTheUpdate() throws Exception {
        Device device = start("Sony", "FW-55BZ40L", "sony");
        ActivatedDisplay.until(device, ActivationWaitingForActivationActivity.class, 20);
        assertEquals("SN00000001", device().getSerialNumber());
        SettingsUtils.screenMode(device.top(), ScreenMode.Off);
        device().volumeLevel(20);
        device().reboot();
        device().applicationUpdate(apk().getPath());
        until(device, "Sony picture off, volume, reboot and install", 30,
                () -> Boolean.FALSE.equals(state("sony.pictureOn")) && Integer.valueOf(20).equals(state("sony.volume.speaker"))
                        && Integer.valueOf(1).equals(state("sony.rebootRequests")) && state("sony.installs") instanceof List && !((List<?>) state("sony.installs")).isEmpty());
    }

    @Test
    public void gardatixSendsSignals() throws Exception {
        Device device = start("Gardatix", "TSW-1070");
        ActivatedDisplay.until(device, ActivationWaitingForActivationActivity.class, 20);
        device().ledControl(LedMode.Green);
        SettingsUtils.screenMode(device.top(), ScreenMode.Off);
        device().reboot();
        device.waitSeconds(1);
        String log = logs("GardatixStandIn");
        assertTrue(log, log.contains("signal USB_GREEN_LED_CONTROL = true"));
        assertTrue(log, log.contains("signal DISPLAY_BACKLIGHT_ON_OFF = false"));
        assertTrue(log, log.contains("pulse REBOOT_PANEL"));
    }

    @Test
    public void neatSetsItsLedsAndShowsItsModel() throws Exception {
        Device device = start("neatframe", "nf21f1", "neat");
        ActivatedDisplay.until(device, ActivationWaitingForActivationActivity.class, 20);
        device().ledControl(LedMode.Red);
        until(device, "Neat LEDs busy", 30, () -> "busy".equals(state("neat.ledState")));
        settingsName(device, "Neat");
    }

    @Test
    public void neatStartsWhileItsDeviceApiIsDown() throws Exception {
        Device device = start("neatframe", "nf21f1"); // no Neat service: its device API refuses the connection
        ActivatedDisplay.until(device, ActivationWaitingForActivationActivity.class, 20);
    }

    @Test
    public void qbicDrivesItsRestApi() throws Exception {
        Device device = start("Qbic", "TD-1070", "qbic");
        assertEquals(android.os.Build.DISPLAY, device().getDeviceInfo().Firmware); // its own info comes with the start's init
        ActivatedDisplay.until(device, ActivationWaitingForActivationActivity.class, 20);
        assertEquals("QB00000001", device().getSerialNumber());
        device().ledControl(LedMode.Green);
        SettingsUtils.screenMode(device.top(), ScreenMode.Off);
        device().reboot();
        device().applicationUpdate(apk().getPath());
        until(device, "Qbic LED, display, reboot and update", 30,
                () -> Integer.valueOf(255).equals(state("qbic.leds.front_led.green")) && Boolean.FALSE.equals(state("qbic.displayOn"))
                        && Integer.valueOf(1).equals(state("qbic.rebootRequests")) && ((List<?>) state("qbic.appUpdates")).size() == 1);
    }

    @Test
    public void maxHubGoesThroughTheUdiServer() throws Exception {
        ShadowSystemProperties.override("udi.httpd.binder.enable", "true");
        PackageInfo server = new PackageInfo();
        server.packageName = "com.obvenia.udi.server";
        services = new DeviceServices().start("maxhub");
        System.setProperty("stubs.obvenia.binderhttpd.port", "8092");
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "V1.20250601.3"); // a supported firmware
        Device device = new Device("Droidlogic", "MaxHub", null, null, platform.url());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(server);
        device.speed = 5;
        device.start();
        basicSetup(device, () -> Integer.valueOf(1).equals(state("maxhub.rebootRequests")));
        ActivatedDisplay.until(device, ActivationWaitingForActivationActivity.class, 20);
        SettingsUtils.screenMode(device.top(), ScreenMode.Off);
        device().reboot();
        device().applicationUpdate("/sdcard/update.apk");
        until(device, "MaxHub screen off, reboot, install", 30,
                () -> Boolean.FALSE.equals(state("maxhub.screenOn")) && Integer.valueOf(2).equals(state("maxhub.rebootRequests"))
                        && ((List<?>) state("maxhub.installs")).size() == 1);
    }

    @Test
    public void mioLcdRunsItsShellCommands() throws Exception {
        ShadowSystemProperties.override("ro.serialno", "MIOLCD0001");
        Device device = start("Mio", "LCD");
        ActivatedDisplay.until(device, ActivationWaitingForActivationActivity.class, 20);
        SettingsUtils.screenMode(device.top(), ScreenMode.Off);
        device().reboot();
        until(device, "su ran the backlight and reboot", 30, () -> {
            try {
                return suCommands().contains("echo 0 > sys/class/backlight/backlight/brightness") && suCommands().contains("\treboot\n");
            } catch (Exception e) {
                return false;
            }
        });
    }
}
