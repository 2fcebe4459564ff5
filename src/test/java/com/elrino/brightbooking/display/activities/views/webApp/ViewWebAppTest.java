package com.elrino.brightbooking.display.activities.views.webApp;

import com.elrino.brightbooking.display.ActivatedDisplay;
import android.app.Activity;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.activities.general.ErrorActivity;
import com.elrino.brightbooking.display.activities.general.NotSupportedDeviceActivity;
import com.elrino.brightbooking.display.activities.views.webApp.communication.receive.browsers.WebViewCommunicationReceiver;
import com.elrino.start.Device;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;

import stubs.platform.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.elrino.brightbooking.display.ActivatedDisplay.logged;
import static org.robolectric.Shadows.shadowOf;

/** The web-app view: the web app in the browser, the page's messages both ways, NFC, LEDs, the control server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ViewWebAppTest {
    private PlatformServer platform;
    private Device device;

    @Before
    public void startPlatform() {
        platform = new PlatformServer().start(0);
        NotSupportedDeviceActivity.IS_SHOWN = true;
    }

    @After
    public void stopPlatform() throws Exception {
        if (device != null && device.top() != null) {
            device.top().finish(); // ends the screen, and with it the control server on its port
            device.step();
        }
        platform.stop();
    }

    private Activity until(Class<? extends Activity> type, double seconds) throws Exception {
        return ActivatedDisplay.until(device, type, seconds);
    }

    private void until(String what, BooleanSupplier condition, double seconds) throws Exception {
        ActivatedDisplay.until(device, what, condition, seconds);
    }

    private ViewWebAppActivity start(String manufacturer, String browser) throws Exception {
        device = new Device(manufacturer, null, null, null, platform.url());
        if (browser != null) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString(RuntimeEnvironment.getApplication().getString(R.string.settings_developer_tools_browser), browser).commit();
        }
        com.elrino.brightbooking.display.ActivatedDisplay.activate(platform, 0, "");
        device.start();
        return (ViewWebAppActivity) until(ViewWebAppActivity.class, 20);
    }

    @Test
    public void thePageAndTheAppTalkThroughTheWebView() throws Exception {
        ViewWebAppActivity activity = start("lanvilio", "webview");
        WebView webView = activity.findViewById(R.id.browserWebView);
        String url = platform.url() + "webapp/?device=1#/loginDisplay/changed";
        until("loads the web app " + url, () -> url.equals(shadowOf(webView).getLastLoadedUrl()), 10);

        // the page, once loaded, confirms and reports its heartbeat; the app answers with its communication type
        WebViewCommunicationReceiver page = (WebViewCommunicationReceiver) shadowOf(webView).getJavascriptInterface("android");
        page.acknowledgeConfirm();
        until("tells the page its communication type", () -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("\"androidcommunicationType\""), 5);
        page.notifyHeartbeatNested("{\"occupied\":\"0\"}");
        until("the connecting dialog closes", () -> !activity.timerHeartbeatNestedLoader.isShowing(), 5);

        // the page says it changed: a full heartbeat, answered "Changed": false as nothing changed, so the page stays
        LongSupplier heartbeatsAnswered = () -> ShadowLog.getLogsForTag("brightbooking-request").stream()
                .filter(log -> log.msg.contains("web-app-url successful")).count();
        long answered = heartbeatsAnswered.getAsLong();
        page.notifyChanged();
        until("the full heartbeat is answered", () -> heartbeatsAnswered.getAsLong() > answered, 10);
        device.waitSeconds(1);
        assertFalse("not loaded again", activity.timerHeartbeatNestedLoader.isShowing());

        // the page sets the LED colour: the device's light turns red
        page.ledStatusOccupied();
        until("the light is red", () -> logged("LanvilioStandIn", "mode 1 colour 2"), 5);

        // the control server on its port tells the room state
        try (Socket socket = new Socket("127.0.0.1", 9090)) {
            socket.setSoTimeout(5000);
            OutputStreamWriter out = new OutputStreamWriter(socket.getOutputStream());
            out.write("Q_GB_RM_STATE\n");
            out.flush();
            assertEquals("GB_RM_OCCUPIED", new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
        }

        // an NFC tag while the page reads: its id goes to the page
        page.nfcReaderStart();
        device.waitSeconds(0.5);
        device.command("nfc 04:A2:1F:7C");
        until("the page gets the tag", () -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("04:A2:1F:7C"), 5);

        // the page goes silent for longer than the nested heartbeat allows: error 103
        activity.timerHeartbeatNestedLastSeen = new Date(new Date().getTime() - TimeUnit.MINUTES.toMillis(16));
        Activity error = until(ErrorActivity.class, 20);
        assertEquals(103, error.getIntent().getIntExtra("INTENT_EXTRA_ERROR_CODE", 0));
    }

    /**
     * The control job through the page: its loadControlConfiguration and changeState messages switch the input of a
     * TCP device (a server socket here), and the page gets the verified group state back; requestLogs gets it the
     * control log. The display is a Gardatix one, whose NFC reader hands a tag on as its broadcast.
     */
    @Test
    public void thePageSwitchesATcpDeviceAndGetsTheVerifiedGroupState() throws Exception {
        ServerSocket beamer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        BlockingQueue<String> received = new ArrayBlockingQueue<>(10);
        Thread deviceThread = new Thread(() -> {
            try (Socket socket = beamer.accept()) {
                StringBuilder line = new StringBuilder();
                for (int c; (c = socket.getInputStream().read()) != -1; ) {
                    if (c != '\r') {
                        line.append((char) c);
                        continue;
                    }
                    received.add(line.toString());
                    line.setLength(0);
                    socket.getOutputStream().write("OK\r".getBytes());
                }
            } catch (Exception ignored) {
            }
        });
        deviceThread.start();
        try {
            ViewWebAppActivity activity = start("gardatix", "webview");
            WebView webView = activity.findViewById(R.id.browserWebView);
            WebViewCommunicationReceiver page = ActivatedDisplay.pageReady(device, activity);

            String group = "6a3c3f9e-0000-4000-8000-000000000001", hdmi = "6a3c3f9e-0000-4000-8000-000000000002";
            String configuration = "{\"Id\":\"6a3c3f9e-0000-4000-8000-000000000010\",\"Name\":\"Room 1\","
                    + "\"Devices\":[{\"Id\":\"6a3c3f9e-0000-4000-8000-000000000020\",\"Name\":\"Beamer\",\"ConnectionType\":\"0\","
                    + "\"IpAddress\":\"127.0.0.1\",\"Port\":" + beamer.getLocalPort() + "}],"
                    + "\"Groups\":[{\"Id\":\"" + group + "\",\"Name\":\"Input\",\"Type\":\"2\",\"Items\":["
                    + "{\"Id\":\"" + hdmi + "\",\"Name\":\"HDMI\",\"Type\":0},"
                    + "{\"Id\":\"6a3c3f9e-0000-4000-8000-000000000003\",\"Name\":\"VGA\",\"Type\":1}]}],"
                    + "\"DeviceGroups\":[{\"Id\":\"6a3c3f9e-0000-4000-8000-000000000030\",\"DeviceId\":\"6a3c3f9e-0000-4000-8000-000000000020\","
                    + "\"GroupId\":\"" + group + "\",\"Enabled\":true,\"Items\":["
                    + "{\"Id\":\"6a3c3f9e-0000-4000-8000-000000000031\",\"GroupItemId\":\"" + hdmi + "\",\"Commands\":[{\"Id\":\"6a3c3f9e-0000-4000-8000-000000000041\","
                    + "\"ControlAmountOfRepeats\":1,\"ControlMessageEndMode\":\"0\",\"ControlCommands\":[{\"Command\":\"INPUT {{args[0]}}\"}]}]},"
                    + "{\"Id\":\"6a3c3f9e-0000-4000-8000-000000000032\",\"GroupItemId\":\"6a3c3f9e-0000-4000-8000-000000000003\",\"Commands\":[{\"Id\":\"6a3c3f9e-0000-4000-8000-000000000042\",\"ChecksumType\":\"1\","
                    + "\"ControlMessageEndMode\":\"0\",\"ControlCommands\":[{\"Command\":\"INPUT VGA\"}]}]}]}]}";
            JSONObject load = new JSONObject().put("controlConfiguration", configuration).put("override", false);
            page.loadControlConfiguration(load.toString());
            until("the configuration is loaded", () -> logged("ControlCore", "Loaded configuration Room 1"), 10);

            // the person picks HDMI on the page: the device gets the command, the page the verified state
            page.changeState(new JSONObject().put("groupId", group).put("groupItemId", hdmi).put("args", "[\"HDMI1\"]").toString());
            assertEquals("INPUT HDMI1", received.poll(10, TimeUnit.SECONDS));
            until("the page gets the verified group state", () -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("Verified"), 10);
            // gbPostBus({"data":{"method":..., "data":"<JavascriptDataString as JSON>"}})
            String script = shadowOf(webView).getLastEvaluatedJavascript();
            JSONObject message = new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')'))).getJSONObject("data");
            assertEquals("androidgroupStateChange", message.getString("method"));
            JSONObject groupState = new JSONObject(new JSONObject(message.getString("data")).getString("data"));
            assertEquals(group, groupState.getString("groupId"));
            assertEquals(hdmi, groupState.getString("groupItemId"));
            assertEquals("HDMI1", groupState.getJSONArray("args").getString(0));
            assertEquals("Verified", groupState.getString("state"));

            // the page asks for the control log
            page.requestLogs();
            until("the page gets the control log with the command sent", () -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript())
                    .matches("(?s).*androidallLogMessages.*\\[Beamer\\] Sending message: INPUT HDMI1.*"), 5);

            // VGA's command is a Sony one, which the app does not send; the next pick still reaches the device
            page.changeState(new JSONObject().put("groupId", group).put("groupItemId", "6a3c3f9e-0000-4000-8000-000000000003").put("args", "[]").toString());
            page.changeState(new JSONObject().put("groupId", group).put("groupItemId", hdmi).put("args", "[\"HDMI2\"]").toString());
            assertEquals("INPUT HDMI2", received.poll(10, TimeUnit.SECONDS));

            // a tag at the Gardatix reader while the page reads
            page.nfcReaderStart();
            device.command("nfc 04:A2:1F:7C");
            until("the page gets the tag", () -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("04:A2:1F:7C"), 5);
        } finally {
            beamer.close();
        }
    }

    @Test
    public void geckoViewLoadsTheWebAppWhenChosen() throws Exception {
        ViewWebAppActivity activity = start(null, "geckoview");
        String url = platform.url() + "webapp/?device=1#/loginDisplay/changed?android=gecko";
        until("Gecko loads " + url, () -> logged("GeckoStandIn", "session loads " + url), 10);

        // the page's part through the extension's port: the app answers with its communication type, then hears the page
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            device.command("page acknowledgeConfirm");
            until("tells the page its communication type", () -> printed.toString().contains("(to the page: {\"method\":\"androidcommunicationType\""), 5);
        } finally {
            System.setOut(out);
        }
        device.command("page notifyHeartbeatNested {\"occupied\":\"0\"}");
        until("the connecting dialog closes", () -> !activity.timerHeartbeatNestedLoader.isShowing(), 5);
    }
}
