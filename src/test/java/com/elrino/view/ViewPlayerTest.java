package com.elrino.view;

import com.elrino.brightbooking.display.ActivatedDisplay;
import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.activities.general.ActivationWaitingForActivationActivity;
import com.elrino.brightbooking.display.activities.general.NotSupportedDeviceActivity;
import com.elrino.brightbooking.display.activities.views.view.ViewActivity;
import com.elrino.start.Device;
import com.elrino.view.sockets.SocketServerPlayer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;
import org.junit.FixMethodOrder;
import org.junit.runners.MethodSorters;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Predicate;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import stubs.platform.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The View player from the start: a display activated as a View tenant opens ViewActivity, which unzips the
 * front end and runs the player (API on 8082, socket server on 8083). The test plays the front end's part:
 * it is the socket client, calls the API and /player routes, and relays platform actions as the front end does.
 * Each test starts the player and stops it again (the servers use fixed ports).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)

@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the local API test first: FileApi keeps the first player's root
public class ViewPlayerTest {
    static final String API = "http://localhost:8082";
    private static final String RED_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

    private PlatformServer platform;
    private Device device;
    private String code;
    private FrontEnd frontEnd;
    private final ExecutorService calls = Executors.newCachedThreadPool();

    @Before
    public void startPlatform() throws Exception {
        // the activation screen's web server (port 8082) outlives a test that ends on that screen
        com.elrino.brightbooking.display.special.Webserver.getInstance().stop();
        for (int i = 0; i < 50 && portOpen(8082); i++) Thread.sleep(100);
        platform = new PlatformServer().start(0);
        NotSupportedDeviceActivity.IS_SHOWN = true;
        // what the player keeps in static state survives between tests in one JVM (a device starts a new
        // process): the temporary folder and the storage token of the last test's player, its client, its
        // schedules, its screen mode, and the heartbeat throttle of /device/configuration
        ReflectionHelpers.setStaticField(com.elrino.view.services.FileService.class, "tempPath", null);
        ReflectionHelpers.setStaticField(com.elrino.view.services.ScheduleService.class, "allConfigurations", null);
        ReflectionHelpers.setStaticField(com.elrino.view.services.ScheduleService.class, "allSchedules", null);
        ReflectionHelpers.setStaticField(com.elrino.view.platform.IdentityPlatformApi.class, "_storageFileSystemToken", null);
        ReflectionHelpers.setStaticField(SocketServerPlayer.class, "CLIENT", null);
        ReflectionHelpers.setStaticField(com.elrino.view.api.player.DeviceApi.class, "lastHeartbeatEnqueue", null);
        ReflectionHelpers.setStaticField(com.elrino.view.taskScheduler.tasks.SystemTask.class, "screenOnOffMode",
                com.elrino.view.models.device.DeviceProfilePlayerStateScreenOnOffScheduleScreenMode.On);
        ReflectionHelpers.setStaticField(com.elrino.view.taskScheduler.tasks.SystemTask.class, "screenOnOffChannelId", null);

    }

    @After
    public void stopAll() throws Exception {
        if (frontEnd != null) frontEnd.close();
        if (device != null && device.top() instanceof ViewActivity) stopPlayer();
        calls.shutdownNow();
        platform.stop();
    }

    // ---- the path from the start to the running player

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static String key(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private Activity until(Class<? extends Activity> type, double seconds) throws Exception {
        return ActivatedDisplay.until(device, type, seconds);
    }

    /** Waits (the app running) until the condition holds, or fails after the given seconds of app time. */
    private void until(String what, double seconds, Callable<Boolean> condition) throws Exception {
        for (double waited = 0; waited < seconds; waited += 0.2) {
            if (condition.call()) return;
            device.waitSeconds(0.2);
        }
        fail("timed out waiting for " + what);
    }

    /** From the start, activated as a View display, to ViewActivity with the player's servers up. */
    private void startPlayer() throws Exception {
        device = new Device(null, null, null, null, platform.url());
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
    private void stopPlayer() throws Exception {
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

    private String root() {
        return ViewApplication.getDevice().getDirectories().getRoot();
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
    private Answer call(String method, String path, String body) throws Exception {
        String authorization = frontEnd != null ? frontEnd.clientId : null;
        Future<Answer> answer = calls.submit(() -> request(method, path.startsWith("http") ? path : API + path, body, authorization));
        for (int i = 0; i < 600 && !answer.isDone(); i++) device.waitSeconds(0.1);
        return answer.get();
    }

    private Answer get(String path) throws Exception {
        return call("GET", path, null);
    }

    private JsonObject platformState() throws Exception {
        return request("GET", platform.url() + "admin/state", null, null).json().getAsJsonObject();
    }

    private JsonObject viewState() throws Exception {
        JsonObject state = request("GET", platform.url() + "admin/view/state", null, null).json().getAsJsonObject();
        return state.has(code) ? state.getAsJsonObject(code) : state;
    }

    private int received(String kind) throws Exception {
        JsonElement list = platformState().get("received");
        if (list == null) return 0;
        int count = 0;
        if (list.isJsonObject()) {
            JsonElement items = list.getAsJsonObject().get(kind);
            return items == null ? 0 : items.isJsonArray() ? items.getAsJsonArray().size() : 1;
        }
        for (JsonElement item : list.getAsJsonArray()) if (item.toString().contains("\"" + kind + "\"")) count++;
        return count;
    }

    // ---- the front end's part: the socket client

    /** The socket client, as the front end is: answers Client and Information, keeps what comes in. */
    class FrontEnd extends WebSocketListener {
        final List<JsonObject> frames = new CopyOnWriteArrayList<>();
        final BlockingQueue<JsonObject> incoming = new LinkedBlockingQueue<>();
        volatile String clientId;
        volatile boolean answerDataSources = true;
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
            if (key.equals("Client")) {
                JsonObject answer = new JsonObject();
                answer.addProperty("id", data.get("id").getAsString());
                send("Client", answer);
            } else if (key.equals("Information")) {
                clientId = data.get("id").getAsString();
                JsonObject answer = new JsonObject();
                answer.addProperty("id", clientId);
                answer.addProperty("width", 1920);
                answer.addProperty("height", 1080);
                send("Information", answer);
            }
        }

        void send(String key, JsonElement message) {
            JsonObject frame = new JsonObject();
            frame.addProperty("key", key);
            frame.addProperty("data", message.toString());
            socket.send(frame.toString());
        }

        JsonObject frame(String key, Predicate<JsonObject> matches) {
            for (JsonObject frame : frames)
                if (frame.get("key").getAsString().equals(key) && matches.test(frame.getAsJsonObject("message"))) return frame;
            return null;
        }

        void close() {
            socket.close(1000, null);
            client.dispatcher().executorService().shutdown();
        }
    }

    private void connectFrontEnd() throws Exception {
        frontEnd = new FrontEnd();
        until("the socket handshake (Client, Information)", 10, () -> frontEnd.clientId != null
                && SocketServerPlayer.getCLIENT() != null && SocketServerPlayer.getCLIENT().getInfo() != null);
    }

    // ---- tests

    @Test
    public void a_startsServesTheFrontEndAndTheLocalApiThenStops() throws Exception {
        startPlayer();

        // the front end is unzipped into public and told the player's addresses
        assertTrue(new File(root() + "/public/version.json").exists());
        Answer page = get("/player/");
        assertEquals(200, page.status);
        assertTrue(page.text().contains("player.js"));
        JsonObject configuration = get("/player/configuration.json").json().getAsJsonObject();
        assertEquals("http://localhost:8083", configuration.get("backendSocketBaseUrl").getAsString());

        // device
        JsonObject state = get("/device/state").json().getAsJsonObject();
        assertEquals(platform.url(), state.get("endPointBase").getAsString());
        Answer token = get("/device/token");
        assertEquals(200, token.status);
        assertFalse(token.text().isEmpty());
        assertTrue(get("/device/system-information").text().contains("general"));

        // system
        String general = get("/system/general").json().getAsString();
        assertTrue(general, general.startsWith("<pre>") && general.contains("\"deviceManufacturer\": \"robolectric\""));
        assertTrue(get("/system/resolution").json().getAsString().contains("width"));
        assertTrue(get("/system/storage").json().getAsString().startsWith("<pre>"));
        assertTrue(get("/system/connection").json().getAsString().startsWith("<pre>"));

        // log: the front end's log lines reach the player's log files, which the routes list and read
        assertEquals(200, call("POST", "/log/log", "tag=Frontend&message=hello-from-the-front-end&level=INFO").status);
        JsonArray files = get("/log/available").json().getAsJsonArray();
        assertTrue(files.size() > 0);
        String lastFile = files.get(files.size() - 1).getAsString();
        until("the log line written", 5, () -> get("/log/INFO/" + lastFile).text().contains("hello-from-the-front-end"));
        // and the platform asks for the list and a file, through the front end
        connectFrontEnd();
        relayAction("LogAvailability", null);
        until("the log list at the platform", 10, () -> received("viewLogAvailable") > 0);
        relayAction("LogFile", "{\"fileName\": \"" + lastFile + "\"}");
        until("the log file at the platform", 10, () -> received("viewLogFile") > 0);

        // files and admin: the content folder's listing, and a delete inside content
        new File(root() + "/content/old.txt").createNewFile();
        assertTrue(get("/admin/content").text().contains("old.txt"));
        assertTrue(get("/admin/files").text().contains("content"));
        assertEquals(200, get("/file/delete/CONTENT/old.txt").status);
        assertFalse(new File(root() + "/content/old.txt").exists());

        // proxy: the player fetches what the front end asks for and hands it back
        Answer proxied = call("POST", "/system/proxy", "{\"url\": \"" + platform.url() + "admin/state\", \"method\": \"get\"}");
        assertEquals(200, proxied.status);
        assertTrue(proxied.text().contains("received"));

        stopPlayer();
        assertFalse("the API stopped", portOpen(8082));
        assertFalse("the socket server stopped", portOpen(8083));
        device = null;
    }

    /** The stand-in's content: one channel, one zone, two slides, the first with a media file as background. */
    private void platformContent() throws Exception {
        HttpURLConnection media = (HttpURLConnection) new URL(platform.url() + "admin/view/media?name=red.png").openConnection();
        media.setRequestMethod("POST");
        media.setDoOutput(true);
        try (OutputStream out = media.getOutputStream()) {
            out.write(java.util.Base64.getDecoder().decode(RED_PNG));
        }
        assertEquals(200, media.getResponseCode());
        String slide1 = "{\"id\":\"slide-1\",\"name\":\"Slide 1\",\"versionId\":\"slide-1-v1\",\"versionNumber\":1,\"scalingMode\":0,\"playMode\":0,"
                + "\"animationIn\":\"\",\"animationOut\":\"\",\"organisationStyleCssSource\":\"\",\"layers\":[],\"usedMediaLibraryItems\":[\"red.png\"],"
                + "\"resolutions\":[{\"id\":\"res-1\",\"width\":1920,\"height\":1080,\"backgroundColor\":\"#000000\",\"layers\":[],"
                + "\"backgroundImage\":{\"id\":\"media-1\",\"name\":\"Red\",\"state\":0,\"type\":0,\"fileNameWithExtension\":\"red.png\",\"fileSize\":70,"
                + "\"fileWidth\":1,\"fileHeight\":1,\"thumbnailNameWithExtension\":\"red.png\",\"typeVideoPreviewNameWithExtension\":\"\",\"fromStore\":false}}]}";
        String slide2 = "{\"id\":\"slide-2\",\"name\":\"Slide 2\",\"versionId\":\"slide-2-v1\",\"versionNumber\":1,\"scalingMode\":0,\"playMode\":0,"
                + "\"animationIn\":\"\",\"animationOut\":\"\",\"organisationStyleCssSource\":\"\",\"layers\":[],"
                + "\"resolutions\":[{\"id\":\"res-2\",\"width\":1920,\"height\":1080,\"backgroundColor\":\"#ffffff\",\"layers\":[]}]}";
        String schedule = "{\"channels\":[{\"id\":\"channel-1\",\"name\":\"Main\",\"zones\":[{\"zoneId\":\"zone-1\",\"zoneName\":\"Full screen\","
                + "\"playlists\":[{\"id\":\"playlist-1\",\"name\":\"Playlist\",\"index\":0,\"slideVersions\":["
                + "{\"id\":\"slide-1-v1\",\"name\":\"Slide 1\",\"index\":0,\"form\":" + slide1 + "},"
                + "{\"id\":\"slide-2-v1\",\"name\":\"Slide 2\",\"index\":1,\"form\":" + slide2 + "}]}]}]}]}";
        assertEquals(200, post(platform.url() + "admin/view/schedule?code=" + code, schedule).status);
    }

    /** The front end's start: /device/configuration until the player has its configuration, which starts its jobs. */
    private void frontEndStarts() throws Exception {
        connectFrontEnd();
        get("/device/configuration"); // no player.json yet: the player asks the platform (heartbeat)
        until("the player's configuration", 20, () -> new File(root() + "/content/player.json").exists());
        assertEquals(200, get("/device/configuration").status); // now it starts the jobs
    }

    @Test
    public void b_frontEndSocketHeartbeatContentSyncAndPlayerRoutes() throws Exception {
        startPlayer();
        platformContent();
        frontEndStarts();
        assertTrue("the heartbeat reached the platform", received("viewHeartbeat") > 0);

        // the content sync: schedule, slides and the media file land in the player's folders
        String content = root() + "/content";
        until("the content sync", 30, () -> new File(content + "/media-library-items/red.png").exists()
                && new File(content + "/schedules").list() != null && new File(content + "/schedules").list().length > 0);
        assertTrue(received("viewScheduleRequest") > 0);
        assertTrue(new File(content + "/slides/slide-1-v1").isDirectory());
        assertTrue(new File(content + "/slides/slide-2-v1").isDirectory());

        // the /player routes: channel, current slide, next slide, the media's URL
        JsonObject channel = get("/player/channel/initial").json().getAsJsonObject();
        assertEquals("channel-1", channel.get("id").getAsString());
        String zone = channel.getAsJsonArray("zones").get(0).getAsJsonObject().get("id").getAsString();
        // the front end's heartbeat names its channel; the system task then sees its zones with content
        assertEquals(200, call("POST", "/player/heartbeat/channel-1", null).status);
        until("the screen on for the schedule", 10, () -> com.elrino.view.taskScheduler.tasks.SystemTask.getScreenOnOffMode()
                == com.elrino.view.models.device.DeviceProfilePlayerStateScreenOnOffScheduleScreenMode.On);
        JsonObject first = get("/player/channel-1/" + zone + "/slide/initial").json().getAsJsonObject();
        assertTrue(first.toString(), first.has("slide"));
        assertEquals("slide-1-v1", first.getAsJsonObject("slide").get("slideId").getAsString());
        String identifier = first.getAsJsonObject("slide").get("identifier").getAsString();
        JsonObject second = get("/player/channel-1/" + zone + "/slide/" + identifier + "/next").json().getAsJsonObject();
        assertEquals("slide-2-v1", second.getAsJsonObject("slide").get("slideId").getAsString());
        assertEquals(200, get("/player/channel-1/" + zone + "/slide/" + identifier + "/unload").status);
        String url = get("/player/media/endpoint/red.png").json().getAsString();
        assertEquals(java.util.Base64.getDecoder().decode(RED_PNG).length, get(url).body.length);
        assertEquals("a route without the client id", 401, request("GET", API + "/player/channel/initial", null, null).status);
    }

    /** A platform action as the front end relays it: from the stand-in's message route to the socket. */
    private JsonObject relayAction(String type, String data) throws Exception {
        Answer queued = post(platform.url() + "admin/view/action?code=" + code + "&type=" + type, data);
        assertEquals(200, queued.status);
        String base = get("/device/state").json().getAsJsonObject().get("endPointBase").getAsString();
        String token = get("/device/token").text();
        Answer messages = request("GET", base + "api/v1.0/Device/Messages?access_token=" + token.replace("\"", ""), null, null);
        assertEquals(200, messages.status);
        JsonObject message = null;
        for (JsonElement item : messages.json().getAsJsonArray()) {
            frontEnd.send("MessagePlatform", item);
            message = item.getAsJsonObject().getAsJsonObject("message");
        }
        assertNotNull(type + " relayed", message);
        return message;
    }

    private boolean answered(String requestId) throws Exception {
        return viewState().toString().contains(requestId) && viewState().toString().matches("(?s).*\"" + requestId + "\".*answered.*");
    }

    @Test
    public void c_platformActionsRemoteKeysAndActionsToTheFrontEnd() throws Exception {
        startPlayer();
        platformContent();
        frontEndStarts();
        until("the content sync", 30, () -> new File(root() + "/content/schedules").list() != null
                && new File(root() + "/content/schedules").list().length > 0);

        // channel switch (by name) goes to the front end as ChannelSpecific
        relayAction("ChannelSwitch", "\"Main\"");
        until("ChannelSpecific to the front end", 10, () -> frontEnd.frame("Action", m -> m.get("type").getAsString().equals("ChannelSpecific")) != null);

        // heartbeat on request
        int heartbeats = received("viewHeartbeat");
        relayAction("Heartbeat", null);
        until("the requested heartbeat", 15, () -> received("viewHeartbeat") > heartbeats);

        // remote keys: channel next/previous, overlay, a channel by number; the key press counts as interaction
        device.command("key DPAD_RIGHT");
        device.command("key DPAD_LEFT");
        device.command("key S");
        device.command("key 1");
        until("the key actions", 10, () -> frontEnd.frame("Action", m -> m.get("type").getAsString().equals("ChannelNext")) != null
                && frontEnd.frame("Action", m -> m.get("type").getAsString().equals("ChannelPrevious")) != null
                && frontEnd.frame("Action", m -> m.get("type").getAsString().equals("ToggleOverlay")) != null);

        // reboot: the device is asked to reboot (the su stand-in records it)
        relayAction("Reboot", null);
        device.waitSeconds(2);
    }

    private void task(String name) throws Exception {
        assertEquals(200, call("POST", "/system/task/" + name, null).status);
    }

    private static void write(String path, String text) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        java.nio.file.Files.writeString(file.toPath(), text);
    }

    @Test
    public void d_contentChangeCleanUpsEraseContentAndDeactivate() throws Exception {
        startPlayer();
        platformContent();
        frontEndStarts();
        String content = root() + "/content";
        until("the content sync", 30, () -> new File(content + "/media-library-items/red.png").exists()
                && new File(content + "/slides/slide-2-v1").isDirectory());

        // data-source resources: each slide has a widget without a usage file and one whose usage lists
        // nothing, so its resource file is removed; the clean-up goes through every slide
        for (String slide : new String[]{"slide-1-v1", "slide-2-v1"}) {
            new File(content + "/slides/" + slide + "/data-sources/no-usage").mkdirs();
            write(content + "/slides/" + slide + "/data-sources/used/usage-resources.json", "{\"resources\": []}");
            write(content + "/slides/" + slide + "/data-sources/used/resources/stray.txt", "x");
        }
        // a client folder without information
        new File(content + "/clients/gone").mkdirs();
        task("CleanUpDataSourceResources");
        task("CleanUpClients");
        until("the clean-ups", 15, () -> !new File(content + "/slides/slide-1-v1/data-sources/used/resources/stray.txt").exists()
                && !new File(content + "/slides/slide-2-v1/data-sources/used/resources/stray.txt").exists()
                && !new File(content + "/clients/gone").exists());

        // new content without the first slide: the heartbeat brings the wish, the content update orphans the
        // first slide and the media file, and the content clean-up removes them
        String wish = viewState().toString();
        String schedule = "{\"channels\":[{\"id\":\"channel-1\",\"name\":\"Main\",\"zones\":[{\"zoneId\":\"zone-1\",\"zoneName\":\"Full screen\","
                + "\"playlists\":[{\"id\":\"playlist-1\",\"name\":\"Playlist\",\"index\":0,\"slideVersions\":["
                + "{\"id\":\"slide-2-v1\",\"name\":\"Slide 2\",\"index\":0}]}]}]}]}";
        assertEquals(200, post(platform.url() + "admin/view/schedule?code=" + code, schedule).status);
        String before = java.nio.file.Files.readString(new File(content + "/player.json").toPath());
        task("Heartbeat");
        until("the new content wish", 15, () -> !java.nio.file.Files.readString(new File(content + "/player.json").toPath()).equals(before));
        task("Content");
        until("the content update", 20, () -> java.nio.file.Files.readString(new File(content + "/usage-slides.json").toPath()).contains("\"orphaned\": true"));
        task("CleanUpContent");
        until("the orphaned slide and media removed", 15, () -> !new File(content + "/slides/slide-1-v1").exists()
                && !new File(content + "/media-library-items/red.png").exists());
        assertTrue(new File(content + "/slides/slide-2-v1").isDirectory());

        // erase content: the platform's EraseContent empties schedules and slides
        relayAction("EraseContent", null);
        until("the erase", 15, () -> {
            String[] schedules = new File(content + "/schedules").list();
            String[] slides = new File(content + "/slides").list();
            return (schedules == null || schedules.length == 0) && (slides == null || slides.length == 0);
        });

        // deactivate: the player's content goes and the display starts over at the start screen
        relayAction("Deactivate", null);
        until("the deactivation", 20, () -> !new File(content + "/authorisation.json").exists());
        until(com.elrino.brightbooking.display.activities.general.StartActivity.class, 20);
        assertEquals("", preferences().getString(key(R.string.shared_preferences_token), ""));
    }

    // ---- the front end in headless Chromium

    /**
     * The activation screen's web server on 8082 that a test in another Robolectric sandbox (another graphics
     * mode, so another Webserver class) left running, as startPlatform does for this sandbox's.
     */
    private static void stopWebserversOfOtherSandboxes() throws Exception {
        Class<?> own = com.elrino.brightbooking.display.special.Webserver.class;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            ClassLoader loader = thread.getContextClassLoader();
            if (thread.getName().equals("NanoHttpd Main Listener") && loader != null && loader != own.getClassLoader()) {
                Class<?> other = Class.forName(own.getName(), true, loader);
                other.getMethod("stop").invoke(other.getMethod("getInstance").invoke(null));
            }
        }
        for (int i = 0; i < 50 && portOpen(8082); i++) Thread.sleep(100);
    }

    /**
     * The end-to-end path: from the start, the page the display's WebView loads runs in headless Chromium
     * as the front end. It keeps its socket, starts the player's jobs and shows the platform's two slides, the
     * first with its media file; the player's heartbeats reach the platform. A screenshot the platform asks for
     * reaches the player through the page and comes back to the platform as the device event's result.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the screenshot's bitmap
    public void e_frontEndInChromiumFromTheStartAndAScreenshotForThePlatform() throws Exception {
        stopWebserversOfOtherSandboxes();
        startPlayer();
        platformContent();
        android.webkit.WebView webView = device.top().findViewById(R.id.browserWebView);
        String page = org.robolectric.Shadows.shadowOf(webView).getLastLoadedUrl();
        assertEquals("http://localhost:8082/player?socketmode=websockets", page);
        try (HeadlessChromium browser = new HeadlessChromium(page)) {
            String slides = "[...document.querySelectorAll('.slide h3')].map(h => h.textContent)";
            until("the first slide and its media file in Chromium", 60, () -> browser.evaluate(slides + ".includes('Slide 1')"
                    + " && [...document.querySelectorAll('.media img')].some(image => image.complete && image.naturalWidth === 1)").getAsBoolean());
            String clientId = browser.evaluate("player.clientId").getAsString();
            assertTrue("the player's heartbeat reached the platform", received("viewHeartbeat") > 0);

            // the platform asks for a screenshot: the page relays it, the player sends the image of the WebView back
            // (Robolectric's WebView keeps no frame, its setFrame going to a stand-in provider: it gets the frame
            // a device's layout gives it)
            android.view.View window = (android.view.View) webView.getParent();
            ReflectionHelpers.setField(webView, "mRight", window.getWidth());
            ReflectionHelpers.setField(webView, "mBottom", window.getHeight());
            JsonObject queued = post(platform.url() + "admin/view/action?code=" + code + "&type=Screenshot", null).json().getAsJsonObject();
            String requestId = queued.getAsJsonObject("message").get("id").getAsString();
            until("the screenshot at the platform", 40, () -> received("viewScreenshot") > 0);
            byte[] png = request("GET", platform.url() + "admin/view/screenshot/" + requestId, null, null).body;
            assertTrue("a PNG", png.length > 24 && new String(png, 1, 3, StandardCharsets.US_ASCII).equals("PNG"));
            java.nio.ByteBuffer header = java.nio.ByteBuffer.wrap(png, 16, 8);
            assertEquals("the WebView's width", window.getWidth(), header.getInt());
            assertEquals("the WebView's height", window.getHeight(), header.getInt());
            assertTrue(viewState().toString().contains("answeredAt"));

            // the page moves on to the second slide, on the same socket
            until("the second slide in Chromium", 30, () -> browser.evaluate(slides + ".includes('Slide 2')").getAsBoolean());
            assertEquals(clientId, SocketServerPlayer.getCLIENT().getId());
            assertTrue(browser.evaluate("player.socket.readyState === WebSocket.OPEN").getAsBoolean());
        }
    }
}
