package com.elrino.start;

import android.content.pm.PackageInfo;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (run.sh): runs the app under Robolectric the way a device runs it (see Device), the clock moving
 * on while no command comes. Commands come from standard input, one a line:
 *   tap ID|TEXT, longtap ID|TEXT, swipe ID|TEXT DIRECTION... (up, down, left, right), type ID|HINT TEXT... (a target of
 *   several words in quotes), back, key NAME (e.g. key ENTER), usb VENDOR PRODUCT [FILE], boot (the device comes back
 *   from its reboot), installed (the device has installed the app's update), scan TEXT (the scanner in front reads a
 *   code), page METHOD [JSON] (the web page calls the app), nfc ID (a tag at the NFC reader, e.g. nfc 04:A2:1F:7C),
 *   wait SECONDS, print, quit
 * Options (system properties, set by run.sh): start.platformUrl, start.manufacturer, start.model, start.buildDisplay,
 * start.storage, start.screens, start.log, start.sysprops (the device's system properties, key=value,...),
 * start.packages (other apps installed on the device, name,...), start.noRoot (a device without root).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Device.PageWebView.class)
public class Start {
    @Test
    public void run() throws Exception {
        if (System.getProperty("start.log") != null) ShadowLog.stream = System.out;
        for (String property : System.getProperty("start.sysprops", "").split(",")) {
            if (property.contains("=")) ShadowSystemProperties.override(property.substring(0, property.indexOf('=')), property.substring(property.indexOf('=') + 1));
        }
        if (System.getProperty("start.buildDisplay") != null) ReflectionHelpers.setStaticField(Build.class, "DISPLAY", System.getProperty("start.buildDisplay"));
        String storage = System.getProperty("start.storage");
        Device device = new Device(System.getProperty("start.manufacturer"), System.getProperty("start.model"),
                storage == null ? null : new File(storage), new File(System.getProperty("start.screens", "target/screens")),
                System.getProperty("start.platformUrl"), System.getProperty("start.noRoot") == null);
        for (String name : System.getProperty("start.packages", "").split(",")) {
            if (name.isEmpty()) continue;
            PackageInfo installed = new PackageInfo();
            installed.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        }
        device.start();

        BlockingQueue<String> commands = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) commands.add(line);
            } catch (Exception ignored) {
            }
            commands.add("quit");
        });
        reader.setDaemon(true);
        reader.start();

        while (true) {
            String line = commands.poll(Device.STEP_MS, TimeUnit.MILLISECONDS);
            if (line == null) {
                device.step();
                continue;
            }
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (!device.command(line)) break;
            device.step();
        }
        System.out.flush();
    }
}
