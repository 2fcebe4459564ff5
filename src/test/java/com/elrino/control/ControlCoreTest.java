package com.elrino.control;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import com.elrino.brightbooking.display.activities.views.webApp.communication.send.browsers.WebViewCommunicationSender;
import com.elrino.brightbooking.display.activities.views.webApp.control.ControlGroupStateListener;
import com.elrino.control.model.configuration.ControlConfiguration;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class ControlCoreTest {

    private static final String GROUP = "6a3c3f9e-0000-4000-8000-000000000001";
    private static final String HDMI = "6a3c3f9e-0000-4000-8000-000000000002";

    /**
     * The page's loadControlConfiguration and changeState messages, parsed as ViewWebAppActivity
     * parses them, switch the input of a TCP device; the page then gets the verified group state.
     */
    @Test
    public void changeStateFromPageReachesTcpDeviceAndVerifiedStateComesBack() throws Exception {
        ServerSocket device = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        BlockingQueue<String> received = new ArrayBlockingQueue<>(10);
        Thread deviceThread = new Thread(() -> {
            try (Socket socket = device.accept()) {
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();
                StringBuilder line = new StringBuilder();
                for (int c; (c = in.read()) != -1; ) {
                    if (c == '\r') {
                        received.add(line.toString());
                        line.setLength(0);
                        out.write("OK\r".getBytes());
                    } else {
                        line.append((char) c);
                    }
                }
            } catch (Exception ignored) {
            }
        });
        deviceThread.start();

        String configurationJson = "{\"Id\":\"6a3c3f9e-0000-4000-8000-000000000010\",\"Name\":\"Room 1\","
                + "\"Devices\":[{\"Id\":\"6a3c3f9e-0000-4000-8000-000000000020\",\"Name\":\"Beamer\",\"ConnectionType\":\"0\","
                + "\"IpAddress\":\"127.0.0.1\",\"Port\":" + device.getLocalPort() + "}],"
                + "\"Groups\":[{\"Id\":\"" + GROUP + "\",\"Name\":\"Input\",\"Type\":\"2\",\"Items\":["
                + "{\"Id\":\"" + HDMI + "\",\"Name\":\"HDMI\",\"Type\":0},"
                + "{\"Id\":\"6a3c3f9e-0000-4000-8000-000000000003\",\"Name\":\"VGA\",\"Type\":1}]}],"
                + "\"DeviceGroups\":[{\"Id\":\"6a3c3f9e-0000-4000-8000-000000000030\",\"DeviceId\":\"6a3c3f9e-0000-4000-8000-000000000020\","
                + "\"GroupId\":\"" + GROUP + "\",\"Enabled\":true,\"Items\":["
                + "{\"Id\":\"6a3c3f9e-0000-4000-8000-000000000031\",\"GroupItemId\":\"" + HDMI + "\",\"Commands\":[{\"Id\":\"6a3c3f9e-0000-4000-8000-000000000041\","
                + "\"ControlAmountOfRepeats\":1,\"ControlMessageEndMode\":\"0\",\"ControlCommands\":[{\"Command\":\"INPUT {{args[0]}}\"}]}]},"
                + "{\"Id\":\"6a3c3f9e-0000-4000-8000-000000000032\",\"GroupItemId\":\"6a3c3f9e-0000-4000-8000-000000000003\",\"Commands\":[{\"Id\":\"6a3c3f9e-0000-4000-8000-000000000042\","
                + "\"ControlMessageEndMode\":\"0\",\"ControlCommands\":[{\"Command\":\"INPUT VGA\"}]}]}]}]}";
        ControlConfiguration configuration = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create()
                .fromJson(configurationJson, ControlConfiguration.class);

        // The page's WebView, shown in an activity so that its posted scripts run.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        activity.setContentView(webView);
        ControlCore controlCore = new ControlCore();
        controlCore.setUpdateListener(status -> { });
        controlCore.loadConfiguration(configuration, new ControlGroupStateListener(controlCore, new WebViewCommunicationSender(webView)));
        try {
            controlCore.executeUpdate(UUID.fromString(GROUP), UUID.fromString(HDMI),
                    new Gson().fromJson("[\"HDMI1\"]", Object[].class), System.currentTimeMillis());

            assertEquals("INPUT HDMI1", received.poll(10, TimeUnit.SECONDS));

            String lastScript = "";
            for (long end = System.currentTimeMillis() + 10000; !lastScript.contains("Verified") && System.currentTimeMillis() < end; Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idle();
                String script = shadowOf(webView).getLastEvaluatedJavascript();
                lastScript = script == null ? "" : script;
            }
            // gbPostBus({"data":{"method":..., "data":"<JavascriptDataString as JSON>"}})
            JSONObject message = new JSONObject(lastScript.substring(lastScript.indexOf('(') + 1, lastScript.lastIndexOf(')'))).getJSONObject("data");
            assertEquals("androidgroupStateChange", message.getString("method"));
            JSONObject groupState = new JSONObject(new JSONObject(message.getString("data")).getString("data"));
            assertEquals(GROUP, groupState.getString("groupId"));
            assertEquals(HDMI, groupState.getString("groupItemId"));
            assertEquals("HDMI1", groupState.getJSONArray("args").getString(0));
            assertEquals("Verified", groupState.getString("state"));
        } finally {
            controlCore.terminate();
            device.close();
        }
    }
}
