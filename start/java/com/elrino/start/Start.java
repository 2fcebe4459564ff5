package com.elrino.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The start (run.sh): runs the app under Robolectric the way a device runs it (see Device), the clock moving
 * on while no command comes. Commands come from standard input, one a line:
 *   tap ID|TEXT, longtap ID|TEXT, type ID|HINT TEXT..., back, key NAME (e.g. key ENTER), wait SECONDS, print, quit
 * Options (system properties, set by run.sh): start.platformUrl, start.manufacturer, start.model,
 * start.storage, start.screens, start.log.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        if (System.getProperty("start.log") != null) ShadowLog.stream = System.out;
        String storage = System.getProperty("start.storage");
        Device device = new Device(System.getProperty("start.manufacturer"), System.getProperty("start.model"),
                storage == null ? null : new File(storage), new File(System.getProperty("start.screens", "target/screens")),
                System.getProperty("start.platformUrl"));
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
