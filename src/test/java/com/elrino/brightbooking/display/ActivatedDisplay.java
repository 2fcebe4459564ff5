package com.elrino.brightbooking.display;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elrino.brightbooking.display.activities.general.NotSupportedDeviceActivity;
import com.elrino.brightbooking.display.activities.views.webApp.ViewWebAppActivity;
import com.elrino.brightbooking.display.activities.views.webApp.communication.receive.browsers.WebViewCommunicationReceiver;
import com.elrino.start.Device;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubs.platform.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A MeetWorkVisit display the platform stand-in activated with a profile, stored as the start path leaves it
 * (basic setup done, the token, the tenant type), so a test begins where StartActivity routes to the tenant's
 * screen. The start path itself is StartPathTest's.
 */
public final class ActivatedDisplay {
    final PlatformServer platform;
    public final String code;

    private ActivatedDisplay(PlatformServer platform, String code) {
        this.platform = platform;
        this.code = code;
    }

    /**
     * Asks the stand-in for a code, activates it as an administrator would, with a profile of this type (volume
     * 50, screen on all week) and the given further heartbeat fields (JSON members, or ""), and stores the
     * display's token.
     */
    public static ActivatedDisplay activate(PlatformServer platform, int profile, String heartbeat) throws Exception {
        String code = JsonParser.parseString(http("GET", platform.url() + "api/devices/activation-code", null, null)).getAsString();
        StringBuilder fields = new StringBuilder("{\"Profile\": {\"Type\": " + profile + ", \"Id\": 1, \"Name\": \"Profile\", \"DeviceVolumeLevel\": 50");
        for (String day : new String[]{"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"}) {
            fields.append(", \"OnOffTimes").append(day).append("Mode\": 1");
        }
        fields.append("}").append(heartbeat.isEmpty() ? "" : ", " + heartbeat).append("}");
        http("POST", platform.url() + "admin/activate?code=" + code + "&tenantType=1&profile=" + profile, "application/json",
                fields.toString().getBytes(StandardCharsets.UTF_8));
        String token = http("POST", platform.url() + "token", "application/x-www-form-urlencoded",
                ("grant_type=password&client_id=AndroidDisplayApp&password=&username=" + code).getBytes(StandardCharsets.UTF_8));
        preferences().edit()
                .putBoolean(key(R.string.shared_preferences_basics), true)
                .putString(key(R.string.shared_preferences_activation_code), code)
                .putString(key(R.string.shared_preferences_token), token)
                .putInt(key(R.string.shared_preferences_tenant_type), 1)
                .commit();
        NotSupportedDeviceActivity.IS_SHOWN = true;
        return new ActivatedDisplay(platform, code);
    }

    /** Sets fields of this display's heartbeat answers (POST /admin/heartbeat). */
    public void heartbeat(String json) throws Exception {
        http("POST", platform.url() + "admin/heartbeat?code=" + code, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    /** The stand-in's state (GET /admin/state). */
    com.google.gson.JsonObject state() throws Exception {
        return JsonParser.parseString(http("GET", platform.url() + "admin/state", null, null)).getAsJsonObject();
    }

    /** What the displays sent the stand-in, of one kind (GET /admin/state). */
    JsonElement received(String kind) throws Exception {
        JsonElement received = JsonParser.parseString(http("GET", platform.url() + "admin/state", null, null))
                .getAsJsonObject().getAsJsonObject("received").get(kind);
        return received == null ? new com.google.gson.JsonArray() : received;
    }

    public static String http(String method, String url, String type, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        assertEquals(method + " " + url, 200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8);
        }
    }

    static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static String key(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Runs the device until the top activity is of the given type, or fails after the given seconds. */
    public static Activity until(Device device, Class<? extends Activity> type, double seconds) throws Exception {
        for (double waited = 0; waited < seconds; waited += 0.5) {
            if (device.top() != null && type.isInstance(device.top())) return device.top();
            device.waitSeconds(0.5);
        }
        assertEquals(type, device.top() == null ? null : device.top().getClass());
        return device.top();
    }

    /** Runs the device until the condition holds, or fails after the given seconds of the app's clock. */
    public static void until(Device device, String what, BooleanSupplier condition, double seconds) throws Exception {
        for (double waited = 0; waited < seconds && !condition.getAsBoolean(); waited += 0.2) device.waitSeconds(0.2);
        assertTrue(what, condition.getAsBoolean());
    }

    /**
     * The web app's page as it starts (ViewWebAppTest checks this handshake): once loaded it confirms, and after the
     * app's answer it reports its nested heartbeat (room free), which closes the connecting dialog. Answers the
     * page's side of the WebView's bridge.
     */
    public static WebViewCommunicationReceiver pageReady(Device device, ViewWebAppActivity activity) throws Exception {
        android.webkit.WebView webView = activity.findViewById(R.id.browserWebView);
        until(device, "the web app loads", () -> shadowOf(webView).getLastLoadedUrl() != null, 10);
        WebViewCommunicationReceiver page = (WebViewCommunicationReceiver) shadowOf(webView).getJavascriptInterface("android");
        page.acknowledgeConfirm();
        until(device, "the page is answered", () -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("androidcommunicationType"), 5);
        page.notifyHeartbeatNested("{\"occupied\":\"0\"}");
        until(device, "the connecting dialog closes", () -> !((android.app.Dialog) ReflectionHelpers.getField(activity, "timerHeartbeatNestedLoader")).isShowing(), 5);
        return page;
    }

    /** Whether the app logged a line with this text under this tag. */
    public static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }
}
