package com.elrino.brightbooking.display;

import android.widget.TextView;

import com.elrino.brightbooking.display.activities.views.rf.ViewRfActivity;
import com.elrino.start.Device;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.platform.PlatformServer;

import static com.elrino.brightbooking.display.ActivatedDisplay.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The RF view: frames of a USB RF receiver become measurements the platform receives in chunks of five. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RfViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private PlatformServer platform;

    @Before
    public void startPlatform() {
        platform = new PlatformServer().start(0);
    }

    @After
    public void stopPlatform() {
        platform.stop();
        System.clearProperty("stubs.usbserial.input");
    }

    /** A receiver frame: 'U', sensor id a.b.c.d, ..., status (1 occupied), RSSI, ..., 0xAA 28 bytes after the 'U'. */
    static byte[] frame(int sensor, boolean occupied) {
        byte[] frame = new byte[29];
        frame[0] = 'U';
        frame[1] = 10; frame[2] = 0; frame[3] = 0; frame[4] = (byte) sensor;
        frame[5] = 'S'; frame[6] = 1; frame[7] = 2;
        frame[12] = 3; frame[13] = (byte) 200; // ambient 25.34
        frame[14] = 4; frame[15] = (byte) 135; // battery 4.53
        frame[20] = (byte) (occupied ? 1 : 0);
        frame[23] = (byte) 200; // RSSI -56
        frame[28] = (byte) 0xAA;
        return frame;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void framesFromTheReceiverArePostedToThePlatformInChunks() throws Exception {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        for (int sensor = 1; sensor <= 7; sensor++) frames.write(frame(sensor, sensor % 2 == 1));
        File input = folder.newFile("frames.bin");
        Files.write(input.toPath(), frames.toByteArray());

        Device device = new Device(null, null, folder.newFolder("storage"), null, platform.url());
        ActivatedDisplay display = ActivatedDisplay.activate(platform, 5, "\"RfReceiverWebserverEnabled\": true");
        device.plugUsb(0x0403, 0x6001, input);
        device.start();
        ViewRfActivity rf = (ViewRfActivity) until(device, ViewRfActivity.class, 20);

        device.speed = 10; // the first connection attempt waits 15 s, the sends come every 5 s
        List<String> sensors = new ArrayList<>();
        JsonElement chunks = null;
        for (int i = 0; i < 80 && sensors.size() < 7; i++) {
            device.waitSeconds(1);
            chunks = display.received("sensors");
            sensors.clear();
            for (JsonElement chunk : chunks.getAsJsonArray()) {
                for (JsonElement measurement : chunk.getAsJsonObject().getAsJsonArray("Measurements")) {
                    sensors.add(measurement.getAsJsonObject().get("SensorId").getAsString());
                }
            }
        }
        assertEquals(List.of("10.0.0.1", "10.0.0.2", "10.0.0.3", "10.0.0.4", "10.0.0.5", "10.0.0.6", "10.0.0.7"), sensors);
        assertEquals(2, chunks.getAsJsonArray().size());
        JsonElement first = chunks.getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("Measurements").get(0);
        assertEquals(0, first.getAsJsonObject().get("Status").getAsInt()); // occupied
        assertEquals(-56.0, first.getAsJsonObject().get("RSSI").getAsDouble(), 0);
        assertEquals(4.53, first.getAsJsonObject().get("BatteryLevel").getAsDouble(), 0);

        device.waitSeconds(1); // the status screen shows the receiver and what the last send run sent
        assertEquals("Connected: /dev/bus/usb/001/002 (vendor 1027, product 24577)", text(rf, R.id.receiverStatus));
        assertTrue(text(rf, R.id.lastSentDateTime), text(rf, R.id.lastSentDateTime).endsWith("Successful"));
        assertEquals("Changes to occupied: 4", text(rf, R.id.lastSentOccupied));
        assertEquals("Changes to unoccupied: 3", text(rf, R.id.lastSentUnoccupied));
    }
}
