package com.elrino.view;

import com.elrino.brightbooking.display.ActivatedDisplay;
import com.elrino.brightbooking.display.R;
import com.elrino.view.sockets.SocketServerPlayer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The View player from the start: a display activated as a View tenant opens ViewActivity, which unzips the
 * front end and runs the player (API on 8082, socket server on 8083). The test plays the front end's part:
 * it is the socket client, calls the API and /player routes, and relays platform actions as the front end does.
 * Each test starts the player and stops it again (the servers use fixed ports).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)

@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the local API test first: FileApi keeps the first player's root
public class ViewPlayerTest extends PlayerRun {
    private String root() {
        return ViewApplication.getDevice().getDirectories().getRoot();
    }

    private JsonObject viewState() throws Exception {
        JsonObject state = request("GET", platform.url() + "admin/view/state", null, null).json().getAsJsonObject();
        return state.has(code) ? state.getAsJsonObject(code) : state;
    }

    // ---- tests

    @Test
    public void a_startsServesTheFrontEndAndTheLocalApiThenStops() throws Exception {
        platform.viewPlatform(); // the View tenant's own platform: no entry API, so the display takes the View activation
        startPlayer(null, null);
        assertTrue(ActivatedDisplay.logged("brightbooking-request", "/api/v1.0/DeviceActivationCode/Generate"));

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
        media("red.png", java.util.Base64.getDecoder().decode(RED_PNG));
        String slide1 = "{\"id\":\"slide-1\",\"name\":\"Slide 1\",\"versionId\":\"slide-1-v1\",\"versionNumber\":1,\"scalingMode\":0,\"playMode\":0,"
                + "\"animationIn\":\"\",\"animationOut\":\"\",\"organisationStyleCssSource\":\"\",\"layers\":[],\"usedMediaLibraryItems\":[\"red.png\"],"
                + "\"resolutions\":[{\"id\":\"res-1\",\"width\":1920,\"height\":1080,\"backgroundColor\":\"#000000\",\"layers\":[],"
                + "\"backgroundImage\":{\"id\":\"media-1\",\"name\":\"Red\",\"state\":0,\"type\":0,\"fileNameWithExtension\":\"red.png\",\"fileSize\":70,"
                + "\"fileWidth\":1,\"fileHeight\":1,\"thumbnailNameWithExtension\":\"red.png\",\"typeVideoPreviewNameWithExtension\":\"\",\"fromStore\":false}}]}";
        // the second slide's modes are not 0: scaling, play (slide and layer) and the widget's scaling and duration
        String slide2 = "{\"id\":\"slide-2\",\"name\":\"Slide 2\",\"versionId\":\"slide-2-v1\",\"versionNumber\":1,\"scalingMode\":2,\"playMode\":1,"
                + "\"animationIn\":\"\",\"animationOut\":\"\",\"organisationStyleCssSource\":\"\",\"layers\":[{\"id\":\"layer-1\",\"name\":\"Layer\","
                + "\"playMode\":1,\"styles\":{},\"widgets\":[{\"id\":\"widget-1\",\"index\":0,\"events\":[],\"dataSourceParameters\":[],\"widgetParameters\":[],"
                + "\"widgetConfiguration\":{\"scalingMode\":1,\"durationMode\":1,\"durationModeFixedTime\":10,\"animationIn\":\"\",\"animationOut\":\"\"},"
                + "\"widgetForm\":{\"id\":\"wf-1\",\"name\":\"Text\",\"versionId\":\"wf-1-v1\",\"versionNumber\":1,\"htmlSource\":\"<p>Hello</p>\","
                + "\"cssSource\":\"\",\"javascriptSource\":\"\",\"width\":1920,\"height\":1080,\"scalingMode\":1,\"durationMode\":1,\"durationModeFixedTime\":10,"
                + "\"animationIn\":\"\",\"animationOut\":\"\",\"libraries\":[],\"parameters\":[],\"dataSourceConfiguration\":{\"dataSourceParameters\":[]}}}]}],"
                + "\"resolutions\":[{\"id\":\"res-2\",\"width\":1920,\"height\":1080,\"backgroundColor\":\"#ffffff\",\"layers\":[{\"id\":\"layer-1\","
                + "\"x\":0,\"y\":0,\"width\":1920,\"height\":1080,\"index\":0,\"rotation\":0,\"isHidden\":false,"
                + "\"widgets\":[{\"id\":\"widget-1\",\"widgetParameters\":[],\"isHidden\":false}]}]}]}";
        String schedule = "{\"channels\":[{\"id\":\"channel-1\",\"name\":\"Main\",\"zones\":[{\"zoneId\":\"zone-1\",\"zoneName\":\"Full screen\","
                + "\"playlists\":[{\"id\":\"playlist-1\",\"name\":\"Playlist\",\"index\":0,\"slideVersions\":["
                + "{\"id\":\"slide-1-v1\",\"name\":\"Slide 1\",\"index\":0,\"form\":" + slide1 + "},"
                + "{\"id\":\"slide-2-v1\",\"name\":\"Slide 2\",\"index\":1,\"form\":" + slide2 + "}]}]}]}]}";
        admin("schedule", schedule);
    }

    @Test
    public void b_frontEndSocketHeartbeatContentSyncAndPlayerRoutes() throws Exception {
        startPlayer(null, null);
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
        // the second slide's modes, as the platform sent them, in form.json and in the front end's slide data
        JsonObject form = com.google.gson.JsonParser.parseString(java.nio.file.Files.readString(new File(content + "/slides/slide-2-v1/form.json").toPath())).getAsJsonObject();
        for (JsonObject slide : new JsonObject[]{form, second.getAsJsonObject("slide").getAsJsonObject("slideExecutable")}) {
            assertEquals(slide.toString(), 2, slide.get("scalingMode").getAsInt());
            assertEquals(1, slide.get("playMode").getAsInt());
            JsonObject layer = slide.getAsJsonArray("layers").get(0).getAsJsonObject();
            assertEquals(1, layer.get("playMode").getAsInt());
            JsonObject widget = layer.getAsJsonArray("widgets").get(0).getAsJsonObject();
            if (widget.has("widgetConfiguration")) widget = widget.getAsJsonObject("widgetConfiguration");
            assertEquals(1, widget.get("scalingMode").getAsInt());
            assertEquals(1, widget.get("durationMode").getAsInt());
        }
        assertEquals(200, get("/player/channel-1/" + zone + "/slide/" + identifier + "/unload").status);
        String url = get("/player/media/endpoint/red.png").json().getAsString();
        assertEquals(java.util.Base64.getDecoder().decode(RED_PNG).length, get(url).body.length);
        assertEquals("a route without the client id", 401, request("GET", API + "/player/channel/initial", null, null).status);

        // the slides lost their forms: the period has nothing to play (ScheduleEmpty)
        for (String slide : new String[]{"slide-1-v1", "slide-2-v1"}) assertTrue(new File(content + "/slides/" + slide + "/form.json").delete());
        assertEquals(0, get("/player/channel-1/" + zone + "/slide/" + identifier + "/next").json().getAsJsonObject().get("state").getAsInt());

        // a folder whose entry can't move (its name is taken, no overwrite) keeps that entry
        java.nio.file.Path from = java.nio.file.Files.createTempDirectory("slide"), to = java.nio.file.Files.createTempDirectory("slides");
        java.nio.file.Files.writeString(from.resolve("form.json"), "new");
        java.nio.file.Files.writeString(to.resolve("form.json"), "old");
        assertFalse(com.elrino.view.services.FileService.INSTANCE.move(from.toString(), to.toString(), false));
        assertEquals("new", java.nio.file.Files.readString(from.resolve("form.json")));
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
        startPlayer("lanvilio", null); // its reboot goes through the device SDK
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
                && frontEnd.frame("Action", m -> m.get("type").getAsString().equals("ToggleOverlay")) != null
                && frontEnd.frame("Action", m -> m.get("type").getAsString().equals("ChannelSpecific") // the switch above showed no message
                        && m.getAsJsonObject("data").get("showMessage").getAsBoolean() && m.getAsJsonObject("data").get("channelId").getAsString().equals("channel-1")) != null);

        // reboot: the device is asked to reboot (the SDK stand-in records it)
        relayAction("Reboot", null);
        until("the device reboots", 10, () -> ActivatedDisplay.logged("LanvilioStandIn", "reboot ("));
    }

    private static void write(String path, String text) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        java.nio.file.Files.writeString(file.toPath(), text);
    }

    @Test
    public void d_contentChangeCleanUpsEraseContentAndDeactivate() throws Exception {
        startPlayer(null, null);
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
        startPlayer(null, null);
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
            // (of the frame the device's layout gives it)
            android.view.View window = (android.view.View) webView.getParent();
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
