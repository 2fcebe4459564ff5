package com.elrino.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.elrino.brightbooking.display.ActivatedDisplay;
import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.activities.general.ActivationWaitingForActivationActivity;
import com.elrino.brightbooking.display.activities.general.NotSupportedDeviceActivity;
import com.elrino.brightbooking.display.activities.views.view.ViewActivity;
import com.elrino.start.Device;
import com.elrino.view.models.device.DeviceProfilePlayerStateScreenOnOffScheduleScreenMode;
import com.elrino.view.sockets.SocketServerPlayer;
import com.elrino.view.taskScheduler.tasks.SystemTask;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Predicate;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import stubs.platform.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * What ViewPlayerTest and ViewPlayerJobsTest share (no tests here): the platform stand-in, the player from the start
 * as a View display, the calls to its API run off the main thread, and the front end's part as the socket client.
 */
abstract class PlayerRun {
    static final String API = "http://localhost:8082";
    static final String RED_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

    PlatformServer platform;
    Device device;
    String code;
    FrontEnd frontEnd;
    /** what the front end answers when the player asks it to run a data source (null: no answer) */
    volatile JsonObject dataSourceResult;
    final ExecutorService calls = Executors.newCachedThreadPool();

    @Before
    public void startPlatform() throws Exception {
        // the activation screen's web server (port 8082) outlives a test that ends on that screen
        com.elrino.brightbooking.display.special.Webserver.getInstance().stop();
        for (int i = 0; i < 50 && portOpen(8082); i++) Thread.sleep(100);
        platform = new PlatformServer().start(0);
        NotSupportedDeviceActivity.IS_SHOWN = true;
        // what the player keeps in static state survives between tests in one JVM (a device starts a new
        // process): the temporary folder and the storage tokens of the last test's player, its client, its
        // schedules, its screen mode and reboot retries, the heartbeat throttle of /device/configuration, the
        // last key press, the failed token refreshes and the network monitor
        ReflectionHelpers.setStaticField(com.elrino.view.services.FileService.class, "tempPath", null);
        ReflectionHelpers.setStaticField(com.elrino.view.services.ScheduleService.class, "allConfigurations", null);
        ReflectionHelpers.setStaticField(com.elrino.view.services.ScheduleService.class, "allSchedules", null);
        com.elrino.view.platform.IdentityPlatformApi.invalidateTokens();
        ReflectionHelpers.setStaticField(SocketServerPlayer.class, "CLIENT", null);
        ReflectionHelpers.setStaticField(com.elrino.view.api.player.DeviceApi.class, "lastHeartbeatEnqueue", null);
        ReflectionHelpers.setStaticField(SystemTask.class, "screenOnOffMode", DeviceProfilePlayerStateScreenOnOffScheduleScreenMode.On);
        ReflectionHelpers.setStaticField(SystemTask.class, "screenOnOffChannelId", null);
        ReflectionHelpers.setStaticField(SystemTask.class, "rebootPendingRetryAt", null);
        ReflectionHelpers.setStaticField(SystemTask.class, "rebootApplicationUpdatePendingRetryAt", null);
        com.elrino.view.services.messaging.player.handlers.KeyPressedHandler.setLastUserInteractionAt(null);
        com.elrino.view.platform.AuthenticationPlatformApi.setRefreshTokenRequestFailedCount(0);
        ReflectionHelpers.setStaticField(com.elrino.view.io.Network.class, "initialized", false);
        ReflectionHelpers.setStaticField(com.elrino.view.io.Network.class, "isConnected", null);
    }

    @After
    public void stopAll() throws Exception {
        if (frontEnd != null) frontEnd.close();
        if (device != null && device.top() instanceof ViewActivity) stopPlayer();
        calls.shutdownNow();
        platform.stop();
    }

    // ---- the path from the start to the running player

    static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static String key(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    Activity until(Class<? extends Activity> type, double seconds) throws Exception {
        return ActivatedDisplay.until(device, type, seconds);
    }

    /** Waits (the app running) until the condition holds, or fails after the given seconds of app time. */
    void until(String what, double seconds, Callable<Boolean> condition) throws Exception {
        for (double waited = 0; waited < seconds; waited += 0.2) {
            if (condition.call()) return;
            device.waitSeconds(0.2);
        }
        fail("timed out waiting for " + what);
    }

    /** From the start on a device of the given make, activated as a View display, to ViewActivity with the player's servers up. */
    void startPlayer(String manufacturer, String model) throws Exception {
        device = new Device(manufacturer, model, null, null, platform.url());
        if (manufacturer != null) com.elrino.brightbooking.display.application.MainApplication.getDeviceWrapper().installCertificates(); // at an earlier start
        preferences().edit().putBoolean(key(R.string.shared_preferences_basics), true)
                .putBoolean(key(R.string.shared_preferences_permissions), true).commit();
        device.start();
        Activity waiting = until(ActivationWaitingForActivationActivity.class, 10);
        code = "";
        for (int i = 0; i < 40 && !platform.hasCode(code); i++) {
            device.waitSeconds(0.5);
            code = ((TextView) waiting.findViewById(R.id.activationCodeValue)).getText().toString();
        }
        assertEquals(200, post(platform.url() + "admin/activate?code=" + code + "&tenantType=2", null).status);
        device.speed = 10; // the app polls once a minute
        until(ViewActivity.class, 90);
        device.speed = 1;
        until("the player's API", 10, () -> portOpen(8082) && portOpen(8083));
    }

    /** The activity goes away as when the display leaves it: ViewActivity.onStop stops the player. */
    void stopPlayer() throws Exception {
        device.top().finish();
        device.waitSeconds(0.5);
        for (int i = 0; i < 50 && (portOpen(8082) || portOpen(8083)); i++) Thread.sleep(100);
    }

    static boolean portOpen(int port) {
        try (Socket ignored = new Socket("localhost", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    String content() {
        return ViewApplication.getDevice().getDirectories().getContent();
    }

    // ---- HTTP, run off the main thread while the app's looper runs on

    static class Answer {
        int status;
        byte[] body = new byte[0];

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JsonElement json() {
            return JsonParser.parseString(text());
        }
    }

    static Answer request(String method, String url, String body, String authorization) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(60000);
        if (authorization != null) connection.setRequestProperty("authorization", authorization);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        Answer answer = new Answer();
        answer.status = connection.getResponseCode();
        InputStream in = answer.status < 400 ? connection.getInputStream() : connection.getErrorStream();
        if (in != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            answer.body = bytes.toByteArray();
        }
        return answer;
    }

    static Answer post(String url, String body) throws Exception {
        return request("POST", url, body, null);
    }

    /** A request to the player, the app's looper running while it is answered. */
    Answer call(String method, String path, String body) throws Exception {
        String authorization = frontEnd != null ? frontEnd.clientId : null;
        Future<Answer> answer = calls.submit(() -> request(method, path.startsWith("http") ? path : API + path, body, authorization));
        for (int i = 0; i < 600 && !answer.isDone(); i++) device.waitSeconds(0.1);
        return answer.get();
    }

    Answer get(String path) throws Exception {
        return call("GET", path, null);
    }

    void task(String name) throws Exception {
        assertEquals(200, call("POST", "/system/task/" + name, null).status);
    }

    /** How many of the given kind the platform stand-in received. */
    int received(String kind) throws Exception {
        JsonElement list = request("GET", platform.url() + "admin/state", null, null).json().getAsJsonObject().get("received");
        if (list == null || !list.isJsonObject()) return 0;
        JsonElement items = list.getAsJsonObject().get(kind);
        return items == null ? 0 : items.isJsonArray() ? items.getAsJsonArray().size() : 1;
    }

    /** A media file for the platform stand-in to serve. */
    void media(String name, byte[] bytes) throws Exception {
        HttpURLConnection media = (HttpURLConnection) new URL(platform.url() + "admin/view/media?name=" + name).openConnection();
        media.setRequestMethod("POST");
        media.setDoOutput(true);
        try (OutputStream out = media.getOutputStream()) {
            out.write(bytes);
        }
        assertEquals(200, media.getResponseCode());
    }

    void admin(String what, String json) throws Exception {
        assertEquals(200, post(platform.url() + "admin/view/" + what + "?code=" + code, json).status);
    }

    // ---- the front end's part: the socket client

    /** The socket client as the front end is: answers Client and Information, and data-source executions with dataSourceResult. */
    class FrontEnd extends WebSocketListener {
        final List<JsonObject> frames = new CopyOnWriteArrayList<>();
        volatile String clientId;
        final WebSocket socket;
        final OkHttpClient client = new OkHttpClient();

        FrontEnd() {
            socket = client.newWebSocket(new Request.Builder().url("ws://localhost:8083/").build(), this);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
            String key = frame.get("key").getAsString();
            JsonObject data = frame.has("data") && !frame.get("data").isJsonNull()
                    ? JsonParser.parseString(frame.get("data").getAsString()).getAsJsonObject() : new JsonObject();
            frame.add("message", data);
            frames.add(frame);
            JsonObject answer = new JsonObject();
            if (key.equals("Client")) {
                answer.addProperty("id", data.get("id").getAsString());
                send("Client", answer);
            } else if (key.equals("Information")) {
                clientId = data.get("id").getAsString();
                answer.addProperty("id", clientId);
                answer.addProperty("width", 1920);
                answer.addProperty("height", 1080);
                send("Information", answer);
            } else if (key.equals("DataSourceExecution") && dataSourceResult != null) {
                answer.addProperty("id", data.get("id").getAsString());
                answer.add("result", dataSourceResult);
                send("DataSourceExecution", answer);
            }
        }

        void send(String key, JsonElement message) {
            JsonObject frame = new JsonObject();
            frame.addProperty("key", key);
            frame.addProperty("data", message.toString());
            socket.send(frame.toString());
        }

        /** The message of the first frame of the given key that matches, or null. */
        JsonObject frame(String key, Predicate<JsonObject> matches) {
            for (JsonObject frame : frames)
                if (frame.get("key").getAsString().equals(key) && matches.test(frame.getAsJsonObject("message"))) return frame.getAsJsonObject("message");
            return null;
        }

        void close() {
            socket.close(1000, null);
            client.dispatcher().executorService().shutdown();
        }
    }

    void connectFrontEnd() throws Exception {
        frontEnd = new FrontEnd();
        until("the socket handshake (Client, Information)", 10, () -> frontEnd.clientId != null
                && SocketServerPlayer.getCLIENT() != null && SocketServerPlayer.getCLIENT().getInfo() != null);
    }

    /** The front end's start: /device/configuration until the player has its configuration, which starts its jobs. */
    void frontEndStarts() throws Exception {
        connectFrontEnd();
        get("/device/configuration"); // no player.json yet: the player asks the platform (heartbeat)
        until("the player's configuration", 20, () -> new File(content() + "/player.json").exists());
        assertEquals(200, get("/device/configuration").status); // now it starts the jobs
    }
}
