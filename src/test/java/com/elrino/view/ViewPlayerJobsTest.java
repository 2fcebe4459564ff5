package com.elrino.view;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.elrino.brightbooking.display.activities.general.StartActivity;
import com.elrino.brightbooking.display.activities.management.ApplicationVersionUpdateActivity;
import com.elrino.brightbooking.display.activities.views.view.ViewActivity;
import com.elrino.brightbooking.display.common.ApplicationVersionUpdateIntentData;
import com.elrino.view.models.device.DeviceProfilePlayerStateScreenOnOffScheduleScreenMode;
import com.elrino.view.taskScheduler.tasks.SystemTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.function.Predicate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The View player's jobs that ViewPlayerTest does not take: the system task (screen schedule, volume, daily reboot),
 * data-source execution through the front end with the styles and widgets of the slide it feeds, token refresh with
 * the identity it brings and the downloads that follow it, on-demand media, the invalid_grant that deactivates, the
 * network monitor and the proxy, and the application and firmware updates. The test plays the front end's part as
 * ViewPlayerTest does.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ViewPlayerJobsTest extends PlayerRun {
    private static final byte[] RED = Base64.getDecoder().decode(RED_PNG);

    @Override
    void startPlayer(String manufacturer, String model) throws Exception {
        super.startPlayer(manufacturer, model);
        // the media service and the on-demand usage keep the device of the process's first player; a device
        // starts a new process, the tests here one player after another
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(com.elrino.view.services.FrontendService.class, "mediaService"),
                "device", ViewApplication.getDevice());
        setStaticFinal(unnamed.UsageOnDemandMediaLibraryItemsManager.class, "device", ViewApplication.getDevice());
        ReflectionHelpers.setStaticField(unnamed.UsageOnDemandMediaLibraryItemsManager.class, "usageOnDemandMediaCache", null);
    }

    /** A static final field of an app object, set as a new process would initialise it. */
    private static void setStaticFinal(Class<?> type, String name, Object value) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        java.lang.reflect.Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
        unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), value);
    }

    private String receivedText(String kind) throws Exception {
        JsonElement list = request("GET", platform.url() + "admin/state", null, null).json().getAsJsonObject().get("received");
        JsonElement items = list == null || !list.isJsonObject() ? null : list.getAsJsonObject().get(kind);
        return items == null ? "" : items.toString();
    }

    /** One channel with one zone whose playlist holds the given slide versions (JSON objects, with their forms). */
    private void schedule(String... slideVersions) throws Exception {
        admin("schedule", "{\"channels\":[{\"id\":\"channel-1\",\"name\":\"Main\",\"zones\":[{\"zoneId\":\"zone-1\",\"zoneName\":\"Full screen\","
                + "\"playlists\":[{\"id\":\"playlist-1\",\"name\":\"Playlist\",\"index\":0,\"slideVersions\":[" + String.join(",", slideVersions) + "]}]}]}]}");
    }

    private static String plainSlide(String id, String layers, String resolutionLayers) {
        return "{\"id\":\"" + id + "-v1\",\"name\":\"" + id + "\",\"form\":{\"id\":\"" + id + "\",\"name\":\"" + id + "\",\"versionId\":\"" + id + "-v1\","
                + "\"versionNumber\":1,\"scalingMode\":0,\"playMode\":0,\"animationIn\":\"\",\"animationOut\":\"\",\"organisationStyleCssSource\":\"\","
                + "\"layers\":[" + layers + "],\"resolutions\":[{\"id\":\"res-" + id + "\",\"width\":1920,\"height\":1080,\"backgroundColor\":\"#112233\","
                + "\"backgroundGradient\":0,\"backgroundGradientColor\":\"#000000\",\"backgroundImageRepeat\":\"no-repeat\",\"backgroundImagePositioning\":\"center\","
                + "\"backgroundImageObjectFit\":\"cover\",\"layers\":[" + resolutionLayers + "]}]}}";
    }

    private static String mediaItem(String name, boolean fromStore) {
        return "{\"id\":\"media-" + name + "\",\"name\":\"" + name + "\",\"state\":0,\"type\":0,\"fileNameWithExtension\":\"" + name + "\",\"fileSize\":70,"
                + "\"fileWidth\":1,\"fileHeight\":1,\"thumbnailNameWithExtension\":\"" + name + "\",\"typeVideoPreviewNameWithExtension\":\"\",\"fromStore\":" + fromStore + "}";
    }

    /** A layer with one widget; the widget form's default widget and data source form are given as JSON (or null). */
    private static String layer(String styles, String defaultWidget, String dataSourceForm) {
        return "{\"id\":\"layer-1\",\"name\":\"Layer\",\"playMode\":0,\"styles\":" + styles + ",\"widgets\":[{\"id\":\"widget-1\",\"index\":0,\"events\":[],"
                + "\"dataSourceParameters\":[],\"widgetParameters\":[],\"widgetConfiguration\":{\"scalingMode\":0,\"durationMode\":0,\"durationModeFixedTime\":10,"
                + "\"animationIn\":\"\",\"animationOut\":\"\"},\"widgetForm\":{\"id\":\"wf-1\",\"name\":\"List\",\"versionId\":\"wf-1-v1\",\"versionNumber\":1,"
                + "\"htmlSource\":\"<ul id='items'></ul>\",\"cssSource\":\"ul{margin:0}\",\"javascriptSource\":\"render(data)\",\"width\":800,\"height\":600,"
                + "\"scalingMode\":0,\"durationMode\":0,\"durationModeFixedTime\":10,\"animationIn\":\"\",\"animationOut\":\"\",\"libraries\":[],\"parameters\":[],"
                + "\"defaultWidget\":" + defaultWidget + ",\"dataSourceConfiguration\":{\"dataSourceParameters\":[],\"dataSourceForm\":" + dataSourceForm + "}}}]}";
    }

    private static final String RESOLUTION_LAYER = "{\"id\":\"layer-1\",\"x\":10,\"y\":20,\"width\":800,\"height\":600,\"index\":0,\"rotation\":0,"
            + "\"isHidden\":false,\"widgets\":[{\"id\":\"widget-1\",\"widgetParameters\":[],\"isHidden\":false}]}";

    private void contentSynced(String slideVersionId) throws Exception {
        until("the content sync", 40, () -> new File(content() + "/slides/" + slideVersionId + "/form.json").exists()
                && new File(content() + "/schedules").list() != null && new File(content() + "/schedules").list().length > 0);
    }

    private JsonObject slideInitial() throws Exception {
        return get("/player/channel-1/zone-1/slide/initial").json().getAsJsonObject();
    }

    private void relayAction(String type, String data) throws Exception {
        assertEquals(200, post(platform.url() + "admin/view/action?code=" + code + "&type=" + type, data).status);
        String token = get("/device/token").text().replace("\"", "");
        Answer messages = request("GET", platform.url() + "api/v1.0/Device/Messages?access_token=" + token, null, null);
        assertEquals(200, messages.status);
        assertTrue(type + " relayed", messages.json().getAsJsonArray().size() > 0);
        for (JsonElement item : messages.json().getAsJsonArray()) frontEnd.send("MessagePlatform", item);
    }

    private JsonObject authorisation() throws Exception {
        return JsonParser.parseString(Files.readString(Path.of(content(), "authorisation.json"))).getAsJsonObject();
    }

    private void authorisation(String field, String value) throws Exception {
        JsonObject state = authorisation();
        state.addProperty(field, value);
        Files.writeString(Path.of(content(), "authorisation.json"), state.toString());
    }

    // ---- tests

    /**
     * The system task, run when the front end names its channel and by name: the screen schedule (off now) goes to
     * the front end and the screen, the profile's volume to the device, and at the daily reboot moment the front end
     * is told of the reboot.
     */
    @Test
    public void systemTaskScreenScheduleVolumeAndDailyReboot() throws Exception {
        startPlayer(null, null);
        schedule(plainSlide("slide-1", "", ""));
        int today = LocalDateTime.now().getDayOfWeek().getValue();
        // the screen switched on and off again at the start of today
        admin("configuration", "{\"profile\":{\"volumeLevelDevice\":40,\"screenOnOffScheduleEnabled\":true,\"screenOnOffScheduleTimes\":["
                + "{\"switchOnDayOfWeek\":" + today + ",\"switchOnTime\":\"00:00:00\",\"switchOffDayOfWeek\":" + today + ",\"switchOffTime\":\"00:00:01\"}]}}");
        frontEndStarts();
        contentSynced("slide-1-v1");

        assertEquals(200, call("POST", "/player/heartbeat/channel-1", null).status); // names the channel: the system task runs
        Predicate<JsonObject> screenOff = m -> m.get("type").getAsString().equals("ScreenOnOff")
                && !m.getAsJsonObject("data").get("on").getAsBoolean();
        until("the screen off by schedule", 20, () -> frontEnd.frame("Action", screenOff) != null);
        assertEquals(DeviceProfilePlayerStateScreenOnOffScheduleScreenMode.Off, SystemTask.getScreenOnOffMode());
        assertEquals(15, frontEnd.frame("Action", screenOff).getAsJsonObject("data").get("delay").getAsInt());
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        assertEquals((int) (audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.4f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertNull(frontEnd.frame("Action", m -> m.get("type").getAsString().equals("Reboot")));

        // the daily reboot moment a few seconds on: once it has passed, the front end hears of the reboot
        String rebootAt = LocalDateTime.now().plusSeconds(5).format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        admin("configuration", "{\"profile\":{\"rebootMode\":0,\"rebootModeEveryDayMoment\":\"" + rebootAt + "\"}}");
        task("Heartbeat");
        until("the new reboot moment", 20, () -> Files.readString(Path.of(content(), "player.json")).contains(rebootAt));
        until("the reboot moment", 15, () -> LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")).compareTo(rebootAt) > 0);
        task("SystemInterval");
        until("the reboot told to the front end", 20, () -> frontEnd.frame("Action", m -> m.get("type").getAsString().equals("Reboot")) != null);
    }

    private static void assertNull(Object value) {
        org.junit.Assert.assertNull(value);
    }

    /**
     * Data-source execution as the front end serves it: the player asks the front end to run a slide's data source,
     * stores the result and downloads what its cache names; the slide's route then gives the layer's styles (gradient,
     * store background image, left border) and the widget with the data and the cache's local addresses.
     */
    @Test
    public void dataSourceExecutionStylesAndWidgetsOfTheSlide() throws Exception {
        startPlayer(null, null);
        media("red.png", RED);
        media("store.png", RED);
        String styles = "{\"borderWidth\":4,\"borderLeft\":true,\"borderShadow\":1,\"backgroundColor\":\"#000000\",\"backgroundGradient\":1,"
                + "\"backgroundGradientColor\":\"#ffffff\",\"backgroundImage\":" + mediaItem("store.png", true) + "}";
        String dataSource = "{\"id\":\"ds-1\",\"name\":\"Feed\",\"versionId\":\"ds-1-v1\",\"versionNumber\":1,\"javascriptSource\":\"return fetchFeed(city)\","
                + "\"libraries\":[],\"parameters\":[{\"type\":0,\"parameter\":{\"component\":\"text\",\"properties\":{\"displayName\":\"City\","
                + "\"propertyName\":\"city\",\"value\":\"\"},\"index\":0},\"value\":\"Utrecht\"}]}";
        schedule("{\"id\":\"media-v1\",\"name\":\"media\",\"form\":{\"id\":\"media\",\"name\":\"media\",\"versionId\":\"media-v1\",\"versionNumber\":1,"
                        + "\"scalingMode\":0,\"playMode\":0,\"animationIn\":\"\",\"animationOut\":\"\",\"organisationStyleCssSource\":\"\",\"layers\":[],"
                        + "\"resolutions\":[{\"id\":\"res-m\",\"width\":1920,\"height\":1080,\"backgroundColor\":\"#000000\",\"layers\":[],"
                        + "\"backgroundImage\":" + mediaItem("red.png", false) + "}]}}",
                plainSlide("slide-ds", layer(styles, "null", dataSource), RESOLUTION_LAYER));

        // the front end runs the data source: its result names a picture to keep
        String picture = API + "/content/media-library-items/red.png";
        dataSourceResult = JsonParser.parseString("{\"version\":2,\"data\":[{\"title\":\"Utrecht\",\"picture\":\"" + picture + "\"},"
                + "{\"title\":\"Amersfoort\"}],\"cache\":[\"" + picture + "\"]}").getAsJsonObject();
        frontEndStarts();
        contentSynced("slide-ds-v1");
        until("the store item", 20, () -> new File(content() + "/media-library-items/store.png").exists()
                && new File(content() + "/media-library-items/red.png").exists());
        assertArrayEquals(RED, Files.readAllBytes(Path.of(content(), "media-library-items", "store.png")));

        String widget = content() + "/slides/slide-ds-v1/data-sources/widget-1";
        until("the data source's output", 60, () -> new File(widget + "/outputs").list() != null && new File(widget + "/outputs").list().length > 0);
        JsonObject request = frontEnd.frame("DataSourceExecution", m -> true).getAsJsonObject("dataSourceExecutable");
        assertEquals("return fetchFeed(city)", request.get("javascriptSource").getAsString());
        assertEquals("Utrecht", request.getAsJsonObject("parameters").get("city").getAsString());
        String output = new File(widget + "/outputs").list()[0];
        assertTrue(output, output.startsWith(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"))));
        String[] resources = new File(widget + "/resources").list();
        assertEquals(1, resources.length);
        assertArrayEquals(RED, Files.readAllBytes(Path.of(widget, "resources", resources[0])));

        // the slide as the front end gets it
        connectedHeartbeat();
        JsonObject slide;
        JsonObject result = slideInitial();
        assertTrue(result.toString(), result.has("slide"));
        for (int i = 0; i < 3 && !result.getAsJsonObject("slide").get("slideId").getAsString().equals("slide-ds-v1"); i++) {
            result = get("/player/channel-1/zone-1/slide/" + result.getAsJsonObject("slide").get("identifier").getAsString() + "/next").json().getAsJsonObject();
        }
        slide = result.getAsJsonObject("slide").getAsJsonObject("slideExecutable");
        assertEquals("linear-gradient(#112233, #112233)", slide.getAsJsonObject("styles").get("background").getAsString());
        JsonObject layer = slide.getAsJsonArray("layers").get(0).getAsJsonObject();
        assertEquals(10, layer.get("x").getAsInt());
        JsonObject layerStyle = layer.getAsJsonObject("styles").getAsJsonObject("layer");
        assertEquals("linear-gradient(#000000, #ffffff), url(" + API + "/content/media-library-items/store.png) no-repeat top center / cover",
                layerStyle.get("background").getAsString());
        assertTrue(layerStyle.get("boxShadow").getAsString().startsWith("0 1px 5px 0"));
        JsonObject border = layer.getAsJsonObject("styles").getAsJsonObject("border");
        assertEquals("4px solid #ffffff", border.get("borderLeft").getAsString());
        assertFalse(border.has("borderTop"));
        assertEquals("calc(100% - 2px)", border.get("width").getAsString());
        assertEquals("-2px", border.get("marginLeft").getAsString());
        assertEquals("0px", border.get("marginTop").getAsString());
        JsonObject widgetExecutable = layer.getAsJsonArray("widgets").get(0).getAsJsonObject();
        assertEquals("<ul id='items'></ul>", widgetExecutable.get("htmlSource").getAsString());
        JsonArray data = widgetExecutable.getAsJsonArray("data");
        assertEquals("Utrecht", data.get(0).getAsJsonObject().get("title").getAsString());
        assertEquals("Utrecht", widgetExecutable.getAsJsonObject("dataSource").getAsJsonObject("parameters").get("city").getAsString());
        String local = widgetExecutable.getAsJsonObject("dataSourceCache").get(picture).getAsString();
        assertArrayEquals(RED, get(local).body);
    }

    /** The front end's heartbeat names its channel; the system task then sees the channel's zones with content. */
    private void connectedHeartbeat() throws Exception {
        assertEquals(200, call("POST", "/player/heartbeat/channel-1", null).status);
        until("the screen on for the schedule", 20, () -> SystemTask.getScreenOnOffMode() == DeviceProfilePlayerStateScreenOnOffScheduleScreenMode.On);
    }

    /**
     * Token refresh: an access token near its end is refreshed before a platform call, and the identity (claims) comes
     * with it; the on-demand media that call fetches lands in the on-demand folder with its usage, through the
     * file-system storage and (the identity now naming Azure-style storage) through the storage token's container.
     * A refresh token the platform no longer knows fails; the third invalid_grant deactivates the display.
     */
    @Test
    public void tokenRefreshIdentityOnDemandMediaAndInvalidGrant() throws Exception {
        startPlayer(null, null);
        schedule(plainSlide("slide-1", "", ""));
        frontEndStarts();
        contentSynced("slide-1-v1");
        media("blue.png", RED);
        media("green.png", RED);

        // the token is about to end, and the platform now names the display otherwise, with Azure-style storage
        String accessToken = authorisation().get("accessToken").getAsString();
        authorisation("accessTokenValidTill", LocalDateTime.now().plusMinutes(5).format(DateTimeFormatter.ISO_DATE_TIME));
        admin("identity", "{\"name\":\"Lobby screen\",\"storageMode\":1}");

        String url = get("/player/media/endpoint/blue.png").json().getAsString();
        assertEquals(API + "/content/on-demand-media-library-items/blue.png", url);
        assertArrayEquals(RED, get(url).body);
        assertFalse(accessToken.equals(authorisation().get("accessToken").getAsString()));
        JsonObject identity = JsonParser.parseString(Files.readString(Path.of(content(), "identity.json"))).getAsJsonObject();
        assertEquals("Lobby screen", identity.get("name").getAsString());
        assertEquals(1, identity.get("storageMode").getAsInt());
        assertTrue(receivedText("viewDownload"), receivedText("viewDownload").contains("MediaLibraryItem/blue.png"));

        // the next on-demand item comes from the storage container
        assertEquals(API + "/content/on-demand-media-library-items/green.png", get("/player/media/endpoint/green.png").json().getAsString());
        assertTrue(receivedText("viewDownload"), receivedText("viewDownload").contains("items/green.png"));
        assertArrayEquals(RED, Files.readAllBytes(Path.of(content(), "on-demand-media-library-items", "green.png")));
        String usage = Files.readString(Path.of(content(), "usage-on-demand-media-library-items.json"));
        assertTrue(usage, usage.contains("blue.png") && usage.contains("green.png"));

        // a refresh token the platform does not know: the third refusal deactivates
        authorisation("refreshToken", "revoked");
        authorisation("accessTokenValidTill", LocalDateTime.now().minusMinutes(1).format(DateTimeFormatter.ISO_DATE_TIME));
        for (int i = 0; i < 2; i++) {
            assertEquals("no token", "", get("/device/token").text());
            assertTrue(new File(content() + "/authorisation.json").exists());
        }
        assertEquals("no token", "", get("/device/token").text());
        until("the deactivation", 30, () -> !new File(content() + "/authorisation.json").exists());
        until(StartActivity.class, 20);
    }

    /**
     * The network monitor: at the player's start it pings the platform; a slide that needs the internet plays while
     * the platform answers and is held back when the player starts without it. The proxy forwards a form post with
     * query parameters and hands an image back as a data address.
     */
    @Test
    public void networkMonitorAndProxy() throws Exception {
        startPlayer(null, null);
        schedule(plainSlide("video", layer("{}", "{\"type\":1,\"state\":null}", "null"), RESOLUTION_LAYER));
        frontEndStarts();
        contentSynced("video-v1");
        assertEquals(Boolean.TRUE, com.elrino.view.io.Network.INSTANCE.isConnected());
        connectedHeartbeat();
        JsonObject online = slideInitial();
        assertEquals(4, online.get("state").getAsInt()); // Playing
        assertEquals("video-v1", online.getAsJsonObject("slide").get("slideId").getAsString());

        // the proxy: a form post with parameters to the platform (a media upload), then the image back as data
        Answer proxied = call("POST", "/system/proxy", "{\"url\":\"" + platform.url() + "admin/view/media\",\"method\":\"post\","
                + "\"params\":{\"name\":\"proxied.png\"},\"contentType\":\"application/x-www-form-urlencoded\",\"body\":{\"a\":\"1\",\"b\":\"two words\"}}");
        assertEquals(200, proxied.status);
        assertEquals("proxied.png", proxied.json().getAsJsonObject().get("name").getAsString());
        assertEquals("a=1&b=two+words".length(), proxied.json().getAsJsonObject().get("size").getAsInt());
        media("red.png", RED);
        String token = authorisation().get("accessToken").getAsString();
        String storage = request("GET", platform.url() + "api/v1.0/Identity/StorageFileSystemToken?access_token=" + token, null, null)
                .json().getAsJsonObject().get("key").getAsString();
        Answer image = call("POST", "/system/proxy", "{\"url\":\"" + platform.url() + "api/v1.0/MediaLibraryItem/Download/red.png\","
                + "\"method\":\"get\",\"params\":{\"token\":\"" + storage + "\"}}");
        assertEquals(200, image.status);
        assertEquals("data:image/png;base64," + RED_PNG, image.text());
        int closed; // a port nothing listens on: the proxy answers with an error
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) { closed = free.getLocalPort(); }
        assertEquals(500, call("POST", "/system/proxy", "{\"url\":\"http://127.0.0.1:" + closed + "/\",\"method\":\"get\"}").status);

        // the player starts again while the platform is away: the ping fails and the slide is held back
        stopPlayer();
        platform.stop();
        ReflectionHelpers.setStaticField(com.elrino.view.io.Network.class, "initialized", false);
        frontEnd.close();
        frontEnd = null;
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), ViewActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        until(ViewActivity.class, 20);
        until("the player's API", 20, () -> portOpen(8082) && portOpen(8083));
        assertEquals(Boolean.FALSE, com.elrino.view.io.Network.INSTANCE.isConnected());
        connectFrontEnd();
        JsonObject offline = slideInitial();
        assertEquals(2, offline.get("state").getAsInt()); // ScheduleOnlyOnlineContent
    }

    /**
     * Updates: the platform's FirmwareUpdate action and the local firmware route run the firmware job; an
     * application update the platform wants before the next scheduled reboot is started by the system task within
     * that window, which opens the update screen with the version, download address and hash the heartbeat brought.
     */
    @Test
    public void firmwareAndApplicationUpdate() throws Exception {
        startPlayer("zdmid", "17el"); // a rooted display: it can install updates, so the player hands them on
        schedule(plainSlide("slide-1", "", ""));
        String rebootAt = LocalDateTime.now().plusMinutes(10).format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        admin("configuration", "{\"profile\":{\"rebootMode\":0,\"rebootModeEveryDayMoment\":\"" + rebootAt + "\"}}");
        frontEndStarts();
        contentSynced("slide-1-v1");

        // firmware: from the platform and from the local route
        relayAction("FirmwareUpdate", "{\"url\":\"" + platform.url() + "firmware.epk\",\"hash\":\"00\",\"size\":1}");
        assertTrue(get("/system/update-firmware/firmware.epk").text().contains("firmware update: firmware.epk"));
        // the log file the logger writes (it keeps the folder of the JVM's first player)
        File log = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(com.elrino.view.Logger.class, "internalLoggerDefault"), "file");
        until("the firmware job done", 30, () -> Files.readString(log.toPath()).contains("FirmwareUpdate: done"));

        // the application update before the reboot: the platform offers it, a heartbeat on request brings it
        byte[] apk = "an APK of version 1521".getBytes(StandardCharsets.UTF_8);
        HttpURLConnection update = (HttpURLConnection) new URL(platform.url() + "admin/view/application-update?code=" + code
                + "&name=Next&versionCode=1521&moment=1").openConnection();
        update.setRequestMethod("POST");
        update.setDoOutput(true);
        try (OutputStream out = update.getOutputStream()) {
            out.write(apk);
        }
        assertEquals(200, update.getResponseCode());
        JsonObject wish;
        try (InputStream in = update.getInputStream()) {
            wish = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        relayAction("Heartbeat", null);
        for (int i = 0; i < 20 && !(device.top() instanceof ApplicationVersionUpdateActivity); i++) {
            call("POST", "/player/heartbeat/channel-1", null); // names the channel: the system task runs
            device.waitSeconds(2);
        }
        // the update screen (whose download and install ManagementScreensTest takes) gets the heartbeat's update
        ApplicationVersionUpdateIntentData data = ApplicationVersionUpdateIntentData.fromIntentBundle(
                until(ApplicationVersionUpdateActivity.class, 40).getIntent().getExtras());
        assertEquals(Integer.valueOf(1521), data.getVersionCode());
        assertEquals(wish.get("downloadLocation").getAsString(), data.getDownloadLocation());
        assertEquals(wish.get("fileHash").getAsString(), data.getFileHash());
    }
}
