package stubs.devices;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import io.javalin.Javalin;
import io.javalin.http.BadRequestResponse;
import io.javalin.http.Context;
import io.javalin.http.ForbiddenResponse;
import io.javalin.http.NotFoundResponse;
import io.javalin.http.UnauthorizedResponse;
import io.javalin.http.UploadedFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * A plain stand-in for the display's own local services (the services of the display hardware the app runs
 * on; the device is not rebuilt here). It serves, on loopback, the calls the device classes make and keeps
 * the state those calls set in memory: LED colour, screen power, volume, kiosk (system bars), reboot
 * requests, application installs (with the file's size and SHA-256), watchdog sessions. Answers are
 * computed from that state and the request; what a device says about itself (serial number, model,
 * firmware, network) comes from {@link #set(String, String)} (or --set), with the defaults below.
 *
 * <pre>
 * prodvx   ProDvx API          http://127.0.0.1:3535/v1/...   (token query parameter)
 * slbe     SLBe watchdog API   http://127.0.0.1:3939/v1/...
 * iadea    IAdea REST          http://127.0.0.1:8080/v2/...   (bearer token from /v2/oauth2/token)
 * qbic     Qbic REST           http://127.0.0.1:8080/v1/...   (same server as iadea)
 * sony     Sony REST           http://127.0.0.1:80/sony/...   (X-Auth-PSK header) and /sony/appupload/{id}
 * neat     Neat REST           http://127.0.0.1:8081/api/v1/...
 * amino    Amino EELM          http://127.0.0.1:8090/api/v2/...
 * philips  Philips SICP        tcp 127.0.0.1:5000
 * maxhub   MaxHub UDI server   http://127.0.0.1:8092/v1/...   (the UDI SDK's binder transport stand-in sends
 *                              udi.obvenia.com here when stubs.obvenia.binderhttpd.port is 8092)
 * </pre>
 * GET /state on every HTTP port shows the state of all services (read-only).
 *
 * Start: java stubs.devices.DeviceServices [--only a,b] [--skip a,b] [--set device.key=value ...];
 * from a test: new DeviceServices().start("neat") ... stop(). A port that cannot be bound leaves its
 * services out (listed in failed()) and the others start.
 */
public class DeviceServices {
    public static final List<String> SERVICES = List.of("prodvx", "slbe", "iadea", "qbic", "sony", "neat", "amino", "philips", "maxhub");

    private static final String HOST = "127.0.0.1";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** What each device reports about itself, by "device.key". Only these keys can be set. */
    final Map<String, String> info = new LinkedHashMap<>();

    final ProDvxState prodvx = new ProDvxState();
    final SlbeState slbe = new SlbeState();
    final IAdeaState iadea = new IAdeaState();
    final QbicState qbic = new QbicState();
    final SonyState sony = new SonyState();
    final NeatState neat = new NeatState();
    final AminoState amino = new AminoState();
    final PhilipsState philips = new PhilipsState();
    final MaxHubState maxhub = new MaxHubState();

    private final List<String> started = new ArrayList<>();
    private final Map<String, String> failed = new LinkedHashMap<>();
    private final List<Javalin> servers = new ArrayList<>();
    private ServerSocket philipsSocket;

    public DeviceServices() {
        info.put("prodvx.serialNumber", "PDX00000001");
        info.put("prodvx.deviceKey", "pdx-standin-0001");
        info.put("prodvx.deviceManufacturer", "ProDvx");
        info.put("prodvx.deviceModel", "APPC-10SLBe");
        info.put("prodvx.deviceProduct", "rk3566");
        info.put("prodvx.deviceDisplay", "rk3566-userdebug 11");
        info.put("prodvx.androidVersion", "11");
        info.put("prodvx.androidSdk", "30");
        info.put("prodvx.apiAppPackageName", "com.prodvx.api");
        info.put("prodvx.apiAppVersion", "1.5");
        info.put("prodvx.apiAppVersionCode", "33");
        info.put("prodvx.token", "");
        info.put("prodvx.sdcard", new File(System.getProperty("java.io.tmpdir"), "device-sdcard").getPath());
        info.put("iadea.serialNumber", "IA00000001");
        info.put("iadea.playerId", "iadea-standin-0001");
        info.put("iadea.modelName", "XDS-1078");
        info.put("iadea.manufacturer", "IAdea");
        info.put("iadea.firmwareVersion", "4.0.3-66");
        info.put("iadea.family", "android");
        info.put("iadea.addonId", "");
        info.put("iadea.addonVersion", "");
        info.put("iadea.password", "");
        info.put("iadea.mac", "02:00:00:00:00:01");
        info.put("qbic.serialNumber", "QB00000001");
        info.put("qbic.modelId", "TD-1070");
        info.put("qbic.fwVersion", "1.0.0");
        info.put("qbic.vendor", "");
        info.put("qbic.mac", "02:00:00:00:00:02");
        info.put("sony.serialNumber", "SN00000001");
        info.put("sony.model", "FW-55BZ40L");
        info.put("sony.product", "TV");
        info.put("sony.generation", "5.6.0");
        info.put("sony.mac", "02:00:00:00:00:03");
        info.put("sony.psk", "");
        info.put("sony.apps", "");
        info.put("neat.serialNumber", "NF00000001");
        info.put("neat.model", "nf21f1");
        info.put("neat.firmwareVersion", "20240101.0001");
        info.put("neat.firmwareFingerprint", "neat/nf21f1/standin:user/release-keys");
        info.put("neat.macEth0", "02:00:00:00:00:04");
        info.put("neat.macWlan0", "");
        info.put("amino.serialNumber", "AM00000001");
        info.put("philips.model", "10BDL4151T");
        info.put("philips.buildDate", "2024-01-01");
        info.put("philips.firmware", "FB04.04");
        info.put("philips.serialNumber", "PH00000001");
        info.put("network.ip", "127.0.0.1");
        info.put("network.prefixLength", "8");
        info.put("network.gateway", "127.0.0.1");
        info.put("network.dns1", "127.0.0.1");
        info.put("network.dns2", "");
    }

    public static void main(String[] args) {
        DeviceServices services = new DeviceServices();
        Set<String> names = new LinkedHashSet<>(SERVICES);
        for (int i = 0; i < args.length; i++) {
            String value = i + 1 < args.length ? args[i + 1] : null;
            switch (args[i]) {
                case "--only":
                    names.retainAll(Arrays.asList(value.split(",")));
                    i++;
                    break;
                case "--skip":
                    names.removeAll(Arrays.asList(value.split(",")));
                    i++;
                    break;
                case "--set":
                    int equals = value.indexOf('=');
                    services.set(value.substring(0, equals), value.substring(equals + 1));
                    i++;
                    break;
                default:
                    System.err.println("usage: DeviceServices [--only a,b] [--skip a,b] [--set device.key=value] (services: " + SERVICES + ")");
                    System.exit(2);
            }
        }
        services.start(names.toArray(new String[0]));
        System.out.println("device stand-ins started: " + services.started() + (services.failed().isEmpty() ? "" : ", not started: " + services.failed()));
        Runtime.getRuntime().addShutdownHook(new Thread(services::stop));
    }

    /** Sets what a device reports about itself, e.g. set("neat.model", "nf19a1"); keys as in the constructor. */
    public synchronized DeviceServices set(String key, String value) {
        if (!info.containsKey(key)) throw new IllegalArgumentException("unknown setting " + key + " (known: " + info.keySet() + ")");
        info.put(key, value);
        return this;
    }

    /** Starts the named services (all when none are named); a port that is busy leaves its services out. */
    public synchronized DeviceServices start(String... names) {
        Set<String> wanted = new LinkedHashSet<>(names.length == 0 ? SERVICES : Arrays.asList(names));
        for (String name : wanted) {
            if (!SERVICES.contains(name)) throw new IllegalArgumentException("unknown service " + name + " (known: " + SERVICES + ")");
        }
        serve(wanted, List.of("prodvx"), 3535);
        serve(wanted, List.of("slbe"), 3939);
        serve(wanted, List.of("iadea", "qbic"), 8080);
        serve(wanted, List.of("sony"), 80);
        serve(wanted, List.of("neat"), 8081);
        serve(wanted, List.of("amino"), 8090);
        serve(wanted, List.of("maxhub"), 8092);
        if (wanted.contains("philips")) {
            try {
                startPhilips();
                started.add("philips");
            } catch (IOException e) {
                failed.put("philips", "tcp " + HOST + ":5000: " + e);
            }
        }
        return this;
    }

    public synchronized void stop() {
        for (Javalin server : servers) {
            try {
                server.stop();
            } catch (io.javalin.core.util.JavalinException e) {
                // a request the app still holds open outlasted Jetty's graceful wait; Jetty has closed it and
                // stopped the server all the same, so its port is free. Any other failure stands.
                if (!(e.getCause() instanceof java.util.concurrent.TimeoutException)) throw e;
            }
        }
        servers.clear();
        if (philipsSocket != null) {
            try {
                philipsSocket.close();
            } catch (IOException ignored) {
            }
            philipsSocket = null;
        }
        started.clear();
    }

    public synchronized List<String> started() {
        return new ArrayList<>(started);
    }

    /** Services that did not start, with the reason (e.g. the port is in use). */
    public synchronized Map<String, String> failed() {
        return new LinkedHashMap<>(failed);
    }

    /** The state of all services as JSON (what GET /state answers). */
    public synchronized String stateJson() {
        Map<String, Object> all = new LinkedHashMap<>();
        all.put("started", started);
        all.put("failed", failed);
        all.put("prodvx", prodvx);
        slbe.update(System.currentTimeMillis());
        all.put("slbe", slbe);
        all.put("iadea", iadea);
        all.put("qbic", qbic);
        all.put("sony", sony);
        all.put("neat", neat);
        all.put("amino", amino);
        all.put("philips", philips);
        all.put("maxhub", maxhub);
        return GSON.toJson(all);
    }

    /** The state of all services, as maps and lists of the JSON of {@link #stateJson()}. */
    public Map<String, Object> state() {
        return GSON.fromJson(stateJson(), new TypeToken<Map<String, Object>>() {}.getType());
    }

    private void serve(Set<String> wanted, List<String> group, int port) {
        List<String> names = new ArrayList<>(group);
        names.retainAll(wanted);
        if (names.isEmpty()) return;
        Javalin app = Javalin.create(config -> config.showJavalinBanner = false);
        app.exception(JsonSyntaxException.class, (e, ctx) -> ctx.status(400).result("malformed JSON: " + e.getMessage()));
        app.exception(IllegalArgumentException.class, (e, ctx) -> ctx.status(400).result(String.valueOf(e.getMessage())));
        app.get("/state", ctx -> ctx.contentType("application/json").result(stateJson()));
        for (String name : names) {
            switch (name) {
                case "prodvx": routesProDvx(app); break;
                case "slbe": routesSlbe(app); break;
                case "iadea": routesIAdea(app); break;
                case "qbic": routesQbic(app); break;
                case "sony": routesSony(app); break;
                case "neat": routesNeat(app); break;
                case "amino": routesAmino(app); break;
                case "maxhub": routesMaxHub(app); break;
            }
        }
        try {
            app.start(HOST, port);
            servers.add(app);
            started.addAll(names);
        } catch (RuntimeException e) {
            app.stop();
            for (String name : names) failed.put(name, "http " + HOST + ":" + port + ": " + e.getMessage());
        }
    }

    // ---------------------------------------------------------------------------------------------------------
    // ProDvx API (3535): GET /v1/<call>?token=...

    static class ProDvxState {
        String lastToken;
        /** setAllLeds: level, red, green, blue (0-255) of all LEDs; off after setAllLedsOff */
        Led leds = new Led();
        boolean screenBacklightOn = true;
        boolean systemBarsShown = true;
        boolean systemBarButtonsShown = true;
        boolean kiosk;
        int rebootRequests;
        String lastRebootAt;
        boolean watchdogEnabled = true;
        Map<String, ProDvxDownload> downloads = new LinkedHashMap<>();
        Map<String, ProDvxInstall> installs = new LinkedHashMap<>();
    }

    static class Led {
        boolean on;
        int level;
        int red;
        int green;
        int blue;
    }

    static class ProDvxDownload {
        String url;
        String dir;
        String filePath;
        String status = "PROGRESS";
        long received;
        long size = -1;
        String sha256;
        String error;
    }

    static class ProDvxInstall {
        String file;
        Boolean runAfterInstall;
        long size;
        String sha256;
        String status;
        String requestedAt;
    }

    private void routesProDvx(Javalin app) {
        app.before("/v1/*", ctx -> {
            String token = ctx.queryParam("token");
            synchronized (this) {
                String expected = info.get("prodvx.token");
                if (token == null || token.isEmpty() || (!expected.isEmpty() && !expected.equals(token))) throw new UnauthorizedResponse("token missing or wrong");
                prodvx.lastToken = token;
            }
        });
        app.get("/v1/getDeviceInfo", ctx -> {
            Map<String, Object> body = new LinkedHashMap<>();
            synchronized (this) {
                body.put("deviceKey", info.get("prodvx.deviceKey"));
                body.put("serialNumber", info.get("prodvx.serialNumber"));
                body.put("ip4Address", info.get("network.ip"));
                body.put("devicePlatform", "android");
                body.put("deviceManufacturer", info.get("prodvx.deviceManufacturer"));
                body.put("deviceModel", info.get("prodvx.deviceModel"));
                body.put("deviceProduct", info.get("prodvx.deviceProduct"));
                body.put("deviceDisplay", info.get("prodvx.deviceDisplay"));
                body.put("androidVersion", info.get("prodvx.androidVersion"));
                body.put("androidSdk", Integer.parseInt(info.get("prodvx.androidSdk")));
                body.put("screenBrightness", prodvx.screenBacklightOn ? 255 : 0);
                body.put("showSystemBars", prodvx.systemBarsShown);
                body.put("deviceInteractive", prodvx.screenBacklightOn);
                body.put("apiAppPackageName", info.get("prodvx.apiAppPackageName"));
                body.put("apiAppVersion", info.get("prodvx.apiAppVersion"));
                body.put("apiAppVersionCode", Integer.parseInt(info.get("prodvx.apiAppVersionCode")));
            }
            json(ctx, body);
        });
        app.get("/v1/setAllLeds", ctx -> {
            String lrgb = ctx.queryParam("lrgb");
            if (lrgb == null || !lrgb.matches("[0-9A-Fa-f]{8}")) {
                ctx.status(400);
                json(ctx, proDvxStatus("Error", "lrgb must be 8 hex digits: level, red, green, blue"));
                return;
            }
            synchronized (this) {
                prodvx.leds.level = Integer.parseInt(lrgb.substring(0, 2), 16);
                prodvx.leds.red = Integer.parseInt(lrgb.substring(2, 4), 16);
                prodvx.leds.green = Integer.parseInt(lrgb.substring(4, 6), 16);
                prodvx.leds.blue = Integer.parseInt(lrgb.substring(6, 8), 16);
                prodvx.leds.on = prodvx.leds.level > 0 && (prodvx.leds.red + prodvx.leds.green + prodvx.leds.blue) > 0;
            }
            json(ctx, proDvxStatus("OK", null));
        });
        app.get("/v1/setAllLedsOff", ctx -> {
            synchronized (this) {
                prodvx.leds = new Led();
            }
            json(ctx, proDvxStatus("OK", null));
        });
        app.get("/v1/showSystemBars", ctx -> proDvxBars(ctx, true, null));
        app.get("/v1/hideSystemBars", ctx -> proDvxBars(ctx, false, null));
        app.get("/v1/showSystemBarButtons", ctx -> proDvxBars(ctx, null, true));
        app.get("/v1/hideSystemBarButtons", ctx -> proDvxBars(ctx, null, false));
        app.get("/v1/rebootDevice", ctx -> {
            synchronized (this) {
                prodvx.rebootRequests++;
                prodvx.lastRebootAt = now();
            }
            json(ctx, proDvxStatus("OK", null));
        });
        app.get("/v1/setScreenBacklightOn", ctx -> {
            synchronized (this) {
                prodvx.screenBacklightOn = true;
            }
            json(ctx, proDvxStatus("OK", null));
        });
        app.get("/v1/setScreenBacklightOff", ctx -> {
            synchronized (this) {
                prodvx.screenBacklightOn = false;
            }
            json(ctx, proDvxStatus("OK", null));
        });
        app.get("/v1/disableWatchdog", ctx -> {
            synchronized (this) {
                prodvx.watchdogEnabled = false;
            }
            json(ctx, proDvxStatus("OK", null));
        });
        app.get("/v1/downloadFile", ctx -> {
            String url = ctx.queryParam("url"), dir = ctx.queryParam("dir");
            if (url == null || dir == null) {
                json(ctx, proDvxStatus("Error", "url and dir are required"));
                return;
            }
            ProDvxDownload download = new ProDvxDownload();
            download.url = url;
            download.dir = dir;
            String token = UUID.randomUUID().toString();
            synchronized (this) {
                prodvx.downloads.put(token, download);
            }
            Thread thread = new Thread(() -> proDvxDownload(download), "prodvx-download");
            thread.setDaemon(true);
            thread.start();
            Map<String, Object> body = proDvxStatus("OK", null);
            body.put("downloadUrl", url);
            body.put("downloadToken", token);
            json(ctx, body);
        });
        app.get("/v1/getDownloadInfo", ctx -> {
            Map<String, Object> body;
            synchronized (this) {
                ProDvxDownload download = prodvx.downloads.get(String.valueOf(ctx.queryParam("downloadToken")));
                if (download == null) {
                    json(ctx, proDvxStatus("Error", "unknown downloadToken"));
                    return;
                }
                body = proDvxStatus("ERROR".equals(download.status) ? "Error" : "OK", download.error);
                body.put("downloadStatus", download.status);
                body.put("downloadUrl", download.url);
                body.put("downloadDir", download.dir);
                body.put("downloadFilePath", download.filePath);
                body.put("downloadProgress", String.valueOf(download.size > 0 ? download.received * 100 / download.size : "FINISHED".equals(download.status) ? 100 : 0));
                body.put("downloadFileSize", download.size >= 0 ? String.valueOf(download.size) : null);
            }
            json(ctx, body);
        });
        app.get("/v1/installFile", ctx -> {
            String file = ctx.queryParam("file");
            File apk = file == null ? null : deviceFile(file);
            if (apk == null || !apk.isFile()) {
                json(ctx, proDvxStatus("Error", "file not found: " + file));
                return;
            }
            byte[] content = Files.readAllBytes(apk.toPath());
            ProDvxInstall install = new ProDvxInstall();
            install.file = file;
            String run = ctx.queryParam("runAfterInstall");
            install.runAfterInstall = run == null ? null : Boolean.parseBoolean(run);
            install.size = content.length;
            install.sha256 = hex(digest("SHA-256", content));
            install.status = "INSTALLED";
            install.requestedAt = now();
            String token = UUID.randomUUID().toString();
            synchronized (this) {
                prodvx.installs.put(token, install);
            }
            Map<String, Object> body = proDvxStatus("OK", null);
            body.put("installToken", token);
            body.put("installFile", file);
            json(ctx, body);
        });
        app.get("/v1/getInstallInfo", ctx -> {
            Map<String, Object> body;
            synchronized (this) {
                ProDvxInstall install = prodvx.installs.get(String.valueOf(ctx.queryParam("installToken")));
                if (install == null) {
                    json(ctx, proDvxStatus("Error", "unknown installToken"));
                    return;
                }
                body = proDvxStatus("OK", null);
                body.put("installFile", install.file);
                body.put("installStatus", install.status);
            }
            json(ctx, body);
        });
    }

    private void proDvxBars(Context ctx, Boolean bars, Boolean buttons) {
        synchronized (this) {
            if (bars != null) prodvx.systemBarsShown = bars;
            if (buttons != null) prodvx.systemBarButtonsShown = buttons;
            prodvx.kiosk = !prodvx.systemBarsShown && !prodvx.systemBarButtonsShown;
        }
        json(ctx, proDvxStatus("OK", null));
    }

    /** Downloads a loopback URL into the download's directory, as the device's download manager would. */
    private void proDvxDownload(ProDvxDownload download) {
        try {
            HttpURLConnection connection = openLoopback(download.url);
            String name = fileName(download.url, connection.getHeaderField("Content-Disposition"));
            File dir = deviceFile(download.dir);
            if (dir == null) throw new IOException("not a path on the device: " + download.dir);
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
            File target = new File(dir, name);
            synchronized (this) {
                download.size = connection.getContentLengthLong();
            }
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[65536];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    sha256.update(buffer, 0, n);
                    synchronized (this) {
                        download.received += n;
                    }
                }
            }
            synchronized (this) {
                download.size = download.received;
                download.sha256 = hex(sha256.digest());
                download.filePath = target.getPath();
                download.status = "FINISHED";
            }
        } catch (Exception e) {
            synchronized (this) {
                download.status = "ERROR";
                download.error = e.toString();
            }
        }
    }

    /**
     * A path on the device, always in the folder prodvx.sdcard on this machine: /sdcard is the folder, any other path
     * lies under it (/data/local/tmp/a.apk is folder/data/local/tmp/a.apk), and a path in the folder (one this
     * stand-in reported) is itself. Null for a path that climbs out of the folder.
     */
    private synchronized File deviceFile(String path) {
        Path folder = Path.of(info.get("prodvx.sdcard")).toAbsolutePath().normalize();
        String inFolder = path.equals("/sdcard") || path.startsWith("/sdcard/") ? path.substring(7) : path;
        Path given = Path.of(path).normalize();
        Path file = given.startsWith(folder) ? given : folder.resolve(inFolder.replaceFirst("^/+", "")).normalize();
        return file.startsWith(folder) ? file.toFile() : null;
    }

    private static Map<String, Object> proDvxStatus(String status, String text) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", status);
        body.put("statustext", text);
        return body;
    }

    // ---------------------------------------------------------------------------------------------------------
    // SLBe watchdog API (3939): POST /v1/configureWatchdogSession, /v1/feedWatchdog, /v1/stopWatchdogSession

    static class SlbeState {
        Map<String, SlbeSession> sessions = new LinkedHashMap<>();

        /** A session not fed within its timeout takes its action (once per expiry). */
        void update(long now) {
            for (SlbeSession session : sessions.values()) {
                if (session.stopped || session.expired) continue;
                long expiry = session.lastFedMillis + session.timeOutDuration;
                if (now > expiry) {
                    session.expired = true;
                    session.actionsTaken.add(session.action + " at " + Instant.ofEpochMilli(expiry).atOffset(ZoneOffset.UTC).withNano(0));
                }
            }
        }
    }

    static class SlbeSession {
        String packageName;
        String mainActivity;
        /** as sent; taken as milliseconds */
        int timeOutDuration;
        String action;
        String configuredAt;
        int feeds;
        String lastFedAt;
        transient long lastFedMillis;
        boolean stopped;
        boolean expired;
        List<String> actionsTaken = new ArrayList<>();
    }

    private void routesSlbe(Javalin app) {
        app.post("/v1/configureWatchdogSession", ctx -> {
            JsonObject body = jsonBody(ctx);
            String packageName = string(body, "packageName");
            if (packageName == null || packageName.isEmpty()) throw new BadRequestResponse("packageName is required");
            if (!body.has("timeOutDuration") || body.get("timeOutDuration").getAsInt() <= 0) throw new BadRequestResponse("timeOutDuration must be positive");
            synchronized (this) {
                SlbeSession session = new SlbeSession();
                session.packageName = packageName;
                session.mainActivity = string(body, "mainActivity");
                session.timeOutDuration = body.get("timeOutDuration").getAsInt();
                session.action = string(body, "action");
                session.configuredAt = now();
                session.lastFedMillis = System.currentTimeMillis();
                slbe.sessions.put(packageName, session);
            }
            ctx.status(200);
        });
        app.post("/v1/feedWatchdog", ctx -> {
            SlbeSession session = slbeSession(ctx);
            synchronized (this) {
                slbe.update(System.currentTimeMillis());
                session.feeds++;
                session.lastFedAt = now();
                session.lastFedMillis = System.currentTimeMillis();
                session.expired = false;
            }
            ctx.status(200);
        });
        app.post("/v1/stopWatchdogSession", ctx -> {
            SlbeSession session = slbeSession(ctx);
            synchronized (this) {
                slbe.update(System.currentTimeMillis());
                session.stopped = true;
            }
            ctx.status(200);
        });
    }

    private SlbeSession slbeSession(Context ctx) {
        String packageName = string(jsonBody(ctx), "packageName");
        synchronized (this) {
            SlbeSession session = packageName == null ? null : slbe.sessions.get(packageName);
            if (session == null || session.stopped) throw new NotFoundResponse("no watchdog session for " + packageName);
            return session;
        }
    }

    // ---------------------------------------------------------------------------------------------------------
    // IAdea REST (8080 /v2): bearer token from POST /v2/oauth2/token (grant_type=password, admin)

    static class IAdeaState {
        int logins;
        int failedLogins;
        transient Set<String> tokens = new LinkedHashSet<>();
        Map<String, Map<String, Object>> lights = new LinkedHashMap<>();
        Map<String, String> displays = new LinkedHashMap<>();
        Map<String, Map<String, Object>> audioOut = new LinkedHashMap<>();
        int rebootRequests;
        String lastRebootAt;
        List<String> appStarts = new ArrayList<>();
        String foregroundApp;
        Map<String, IAdeaSolution> solutions = new LinkedHashMap<>();
        List<FileRecord> installs = new ArrayList<>();
    }

    static class IAdeaSolution {
        String name;
        JsonObject components;
        /** per component: state and progress (0..1) */
        Map<String, Map<String, Object>> componentStatus = new LinkedHashMap<>();
        String state;
        String firstInstallTime;
        String lastModifyTime;
        String lastSyncTime;
        String error;
    }

    static class FileRecord {
        String name;
        long size;
        String sha256;
        String md5;
        String option;
        String requestedAt;
    }

    private void routesIAdea(Javalin app) {
        app.before("/v2/*", ctx -> {
            if (ctx.path().equals("/v2/oauth2/token")) return;
            String header = ctx.header("Authorization");
            synchronized (this) {
                if (header == null || !header.startsWith("Bearer ") || !iadea.tokens.contains(header.substring(7).trim())) throw new UnauthorizedResponse("bearer token missing or unknown");
            }
        });
        app.post("/v2/oauth2/token", ctx -> {
            String password = ctx.formParam("password");
            synchronized (this) {
                if (!"password".equals(ctx.formParam("grant_type")) || !"admin".equals(ctx.formParam("username")) || !info.get("iadea.password").equals(password)) {
                    iadea.failedLogins++;
                    ctx.status(400);
                    json(ctx, Map.of("error", "invalid_grant"));
                    return;
                }
                iadea.logins++;
                String token = UUID.randomUUID().toString();
                iadea.tokens.add(token);
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("access_token", token);
                body.put("token_type", "Bearer");
                body.put("expires_in", 3600);
                json(ctx, body);
            }
        });
        app.get("/v2/system/playerInfo", ctx -> {
            synchronized (this) {
                json(ctx, map("serialNumber", info.get("iadea.serialNumber"), "playerId", info.get("iadea.playerId")));
            }
        });
        app.get("/v2/system/firmwareInfo", ctx -> {
            synchronized (this) {
                json(ctx, map("firmwareVersion", info.get("iadea.firmwareVersion"), "softwareVersion", info.get("iadea.firmwareVersion"),
                        "playerVersion", info.get("iadea.firmwareVersion"), "family", info.get("iadea.family"),
                        "addonId", info.get("iadea.addonId"), "addonVersion", info.get("iadea.addonVersion"), "addonDescription", info.get("iadea.addonId")));
            }
        });
        app.get("/v2/system/modelInfo", ctx -> {
            synchronized (this) {
                json(ctx, map("modelName", info.get("iadea.modelName"), "manufacturer", info.get("iadea.manufacturer"),
                        "modelDescription", info.get("iadea.modelName"), "options", new ArrayList<String>()));
            }
        });
        app.get("/v2/android.net.ConnectivityManager/getAllNetworks", ctx -> {
            synchronized (this) {
                List<String> dns = new ArrayList<>();
                for (String key : List.of("network.dns1", "network.dns2")) if (!info.get(key).isEmpty()) dns.add(info.get(key));
                Map<String, Object> networkInfo = map("typeName", "ETHERNET", "type", 9, "state", "CONNECTED", "detailedState", "CONNECTED",
                        "available", true, "connected", true, "connectedOrConnecting", true, "extraInfo", info.get("iadea.mac"));
                Map<String, Object> linkProperties = map(
                        "linkAddresses", List.of(map("address", info.get("network.ip"), "prefixLength", Integer.parseInt(info.get("network.prefixLength")), "linkLocal", false)),
                        "dnsServers", dns, "interfaceName", "eth0",
                        "routes", List.of(map("destination", "0.0.0.0/0", "gateway", info.get("network.gateway"), "default", true)));
                json(ctx, List.of(map("networkInfo", networkInfo, "linkProperties", linkProperties, "networkInterface", map("name", "eth0", "displayName", "eth0", "mtu", 1500))));
            }
        });
        app.get("/v2/android.net.wifi.WifiManager/isWifiEnabled", ctx -> json(ctx, false));
        app.get("/v2/android.net.wifi.WifiManager/getConnectionInfo", ctx -> json(ctx, map("macAddress", "02:00:00:00:00:00", "ipAddress", "0.0.0.0",
                "supplicantState", "DISCONNECTED", "detailedState", "DISCONNECTED")));
        app.get("/v2/android.net.ethernet.EthernetManager/getSavedEthConfig", ctx -> {
            synchronized (this) {
                json(ctx, map("ifName", "eth0", "ipAddress", info.get("network.ip"), "netmask", netmask(Integer.parseInt(info.get("network.prefixLength"))),
                        "dnsAddr", info.get("network.dns1"), "connectMode", "DHCP"));
            }
        });
        app.get("/v2/android.net.ethernet.EthernetManager/getDhcpInfo", ctx -> {
            synchronized (this) {
                json(ctx, map("ipAddress", info.get("network.ip"), "netmask", netmask(Integer.parseInt(info.get("network.prefixLength"))),
                        "gateway", info.get("network.gateway"), "dns1", info.get("network.dns1"), "dns2", info.get("network.dns2")));
            }
        });
        app.post("/v2/app/start", ctx -> {
            String packageName = ctx.formParam("packageName"), className = ctx.formParam("className");
            if (packageName == null || packageName.isEmpty()) throw new BadRequestResponse("packageName is required");
            synchronized (this) {
                iadea.foregroundApp = packageName + (className != null ? "/" + className : "");
                iadea.appStarts.add(iadea.foregroundApp + " at " + now());
            }
        });
        app.post("/v2/task/reboot", ctx -> {
            synchronized (this) {
                iadea.rebootRequests++;
                iadea.lastRebootAt = now();
            }
        });
        app.post("/v2/hardware/audioOut", ctx -> {
            String id = required(ctx.formParam("id"), "id"), level = required(ctx.formParam("masterSoundLevel"), "masterSoundLevel");
            Map<String, Object> out;
            if (level.equals("mute")) {
                out = map("muted", true, "level", 0);
            } else if (level.matches("\\d{1,3}%") && Integer.parseInt(level.substring(0, level.length() - 1)) <= 100) {
                out = map("muted", false, "level", Integer.parseInt(level.substring(0, level.length() - 1)));
            } else {
                throw new BadRequestResponse("masterSoundLevel must be mute or 0%..100%");
            }
            synchronized (this) {
                iadea.audioOut.put(id, out);
            }
        });
        app.post("/v2/hardware/display", ctx -> {
            String id = required(ctx.formParam("id"), "id"), power = required(ctx.formParam("power"), "power");
            if (!power.equals("on") && !power.equals("off")) throw new BadRequestResponse("power must be on or off");
            synchronized (this) {
                iadea.displays.put(id, power);
            }
        });
        app.post("/v2/hardware/light", ctx -> {
            String name = required(ctx.formParam("name"), "name"), brightness = required(ctx.formParam("brightness"), "brightness");
            String color = required(ctx.formParam("color"), "color");
            if (!brightness.matches("\\d+")) throw new BadRequestResponse("brightness must be a number");
            if (!color.matches("#[0-9A-Fa-f]{6}")) throw new BadRequestResponse("color must be #rrggbb");
            synchronized (this) {
                iadea.lights.put(name, map("brightness", Integer.parseInt(brightness), "color", color.toLowerCase(), "on", Integer.parseInt(brightness) > 0));
            }
        });
        app.post("/v2/app/solutions/list", ctx -> {
            List<Object> list = new ArrayList<>();
            synchronized (this) {
                for (IAdeaSolution solution : iadea.solutions.values()) list.add(map("name", solution.name, "state", solution.state, "version", solution.lastModifyTime));
            }
            json(ctx, list);
        });
        app.post("/v2/app/solutions/insert", ctx -> iadeaSolutionWrite(ctx, true));
        app.post("/v2/app/solutions/update", ctx -> iadeaSolutionWrite(ctx, false));
        app.post("/v2/app/solutions/query", ctx -> {
            String name = string(jsonBody(ctx), "name");
            synchronized (this) {
                IAdeaSolution solution = name == null ? null : iadea.solutions.get(name);
                if (solution == null) throw new NotFoundResponse("no solution " + name);
                json(ctx, iadeaSolutionAnswer(solution));
            }
        });
    }

    /** Insert or update a solution: the device then downloads, verifies and installs each component. */
    private void iadeaSolutionWrite(Context ctx, boolean insert) {
        JsonObject body = jsonBody(ctx);
        String name = string(body, "name");
        if (name == null || name.isEmpty()) throw new BadRequestResponse("name is required");
        if (!body.has("components") || !body.get("components").isJsonObject()) throw new BadRequestResponse("components is required");
        IAdeaSolution solution;
        synchronized (this) {
            solution = iadea.solutions.get(name);
            if (insert && solution != null) {
                ctx.status(409);
                json(ctx, map("error", "solution " + name + " exists"));
                return;
            }
            if (!insert && solution == null) throw new NotFoundResponse("no solution " + name);
            if (solution == null) {
                solution = new IAdeaSolution();
                solution.name = name;
                solution.firstInstallTime = now();
                iadea.solutions.put(name, solution);
            }
            solution.components = body.getAsJsonObject("components");
            solution.lastModifyTime = now();
            solution.state = "SYNCING";
            solution.error = null;
            solution.componentStatus.clear();
            for (String component : solution.components.keySet()) solution.componentStatus.put(component, map("state", "PENDING", "progress", 0.0));
            json(ctx, iadeaSolutionAnswer(solution));
        }
        IAdeaSolution syncing = solution;
        Thread thread = new Thread(() -> iadeaSync(syncing), "iadea-sync");
        thread.setDaemon(true);
        thread.start();
    }

    private void iadeaSync(IAdeaSolution solution) {
        JsonObject components;
        synchronized (this) {
            components = solution.components;
        }
        boolean ok = true;
        for (String component : components.keySet()) {
            Map<String, Object> status;
            synchronized (this) {
                status = solution.componentStatus.get(component);
            }
            try {
                JsonObject c = components.getAsJsonObject(component);
                String link = string(c, "link");
                if (link == null) throw new IOException("component " + component + " has no link");
                setStatus(status, "DOWNLOADING", 0.0);
                HttpURLConnection connection = openLoopback(link);
                long length = connection.getContentLengthLong();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[65536];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                        if (length > 0) setStatus(status, "DOWNLOADING", (double) bytes.size() / length);
                    }
                }
                byte[] content = bytes.toByteArray();
                setStatus(status, "VERIFYING", 0.0);
                String checksum = string(c, "checksum"), algorithm = string(c, "checksumAlgorithm");
                if (checksum != null && !checksum.isEmpty()) {
                    String actual = hex(digest(algorithm == null ? "MD5" : algorithm, content));
                    if (!actual.equalsIgnoreCase(checksum)) throw new IOException("checksum " + algorithm + " is " + actual + ", expected " + checksum);
                }
                setStatus(status, "INSTALLING", 1.0);
                FileRecord install = new FileRecord();
                install.name = (string(c, "packageName") != null ? string(c, "packageName") : component)
                        + (c.has("versionCode") ? " versionCode " + c.get("versionCode").getAsString() : "");
                install.size = content.length;
                install.sha256 = hex(digest("SHA-256", content));
                install.md5 = hex(digest("MD5", content));
                install.requestedAt = now();
                synchronized (this) {
                    iadea.installs.add(install);
                }
                setStatus(status, "INSTALLED", 1.0);
            } catch (Exception e) {
                ok = false;
                synchronized (this) {
                    status.put("state", "FAILED");
                    solution.error = e.toString();
                }
            }
        }
        synchronized (this) {
            solution.state = ok ? "SYNCED" : "FAILED";
            solution.lastSyncTime = now();
        }
    }

    private synchronized void setStatus(Map<String, Object> status, String state, double progress) {
        status.put("state", state);
        status.put("progress", progress);
    }

    private Map<String, Object> iadeaSolutionAnswer(IAdeaSolution solution) {
        Map<String, Object> details = map("componentStatus", solution.componentStatus, "firstInstallTime", solution.firstInstallTime,
                "lastModifyTime", solution.lastModifyTime, "lastSyncTime", solution.lastSyncTime);
        return map("name", solution.name, "components", solution.components, "details", details, "state", solution.state);
    }

    // ---------------------------------------------------------------------------------------------------------
    // Qbic REST (8080 /v1)

    static class QbicState {
        Map<String, Map<String, Integer>> leds = new LinkedHashMap<>();
        Map<String, JsonElement> settings = new LinkedHashMap<>();
        boolean displayOn = true;
        int rebootRequests;
        String lastRebootAt;
        List<FileRecord> appUpdates = new ArrayList<>();
        transient long startedMillis = System.currentTimeMillis();
    }

    private void routesQbic(Javalin app) {
        app.get("/v1/info", ctx -> {
            Map<String, Object> results = new LinkedHashMap<>();
            synchronized (this) {
                results.put("fw_version", info.get("qbic.fwVersion"));
                results.put("restful_api_version", "v1");
                results.put("os_type", "android");
                results.put("model_id", info.get("qbic.modelId"));
                results.put("ip_address", info.get("network.ip"));
                results.put("up_time", String.valueOf((System.currentTimeMillis() - qbic.startedMillis) / 1000));
                results.put("serial_number", info.get("qbic.serialNumber"));
                results.put("eth_mac", info.get("qbic.mac"));
                results.put("wifi_mac", "");
                results.put("device_uuid", UUID.nameUUIDFromBytes(info.get("qbic.serialNumber").getBytes(StandardCharsets.UTF_8)).toString());
                results.put("wifi_ip", "0.0.0.0");
                results.put("ethernet_ip", info.get("network.ip"));
            }
            json(ctx, map("results", results));
        });
        app.get("/v1/prop", ctx -> {
            synchronized (this) {
                json(ctx, map("results", map("ro.qbic.flex.vendor", info.get("qbic.vendor"), "ro.product.model", info.get("qbic.modelId"),
                        "ro.serialno", info.get("qbic.serialNumber"), "ro.build.version.incremental", info.get("qbic.fwVersion"))));
            }
        });
        app.post("/v1/led/{ledPath}", ctx -> {
            String led = ctx.pathParam("ledPath");
            if (!led.equals("front_led") && !led.equals("side_led")) throw new NotFoundResponse("no LED " + led);
            JsonObject body = jsonBody(ctx);
            Map<String, Integer> colour = new LinkedHashMap<>();
            for (String channel : List.of("red", "green", "blue")) {
                if (!body.has(channel)) throw new BadRequestResponse(channel + " is required");
                int value = body.get(channel).getAsInt();
                if (value < 0 || value > 255) throw new BadRequestResponse(channel + " must be 0..255");
                colour.put(channel, value);
            }
            synchronized (this) {
                qbic.leds.put(led, colour);
            }
        });
        app.post("/v1/task/reboot", ctx -> {
            synchronized (this) {
                qbic.rebootRequests++;
                qbic.lastRebootAt = now();
            }
        });
        app.post("/v1/task/update_app", ctx -> {
            UploadedFile file = ctx.uploadedFile("file1");
            if (file == null) throw new BadRequestResponse("multipart part file1 is required");
            FileRecord update = fileRecord(file.getFilename(), file.getContent().readAllBytes());
            synchronized (this) {
                qbic.appUpdates.add(update);
            }
            json(ctx, map("results", map("file", update.name, "size", update.size, "sha256", update.sha256)));
        });
        app.post("/v1/settings/{setting}", ctx -> {
            String setting = ctx.pathParam("setting");
            JsonObject body = jsonBody(ctx);
            if (!body.has("value")) throw new BadRequestResponse("value is required");
            JsonElement value = body.get("value");
            if (setting.equals("display_state") && !(value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean())) throw new BadRequestResponse("display_state takes a boolean value");
            if (setting.equals("schedule_off_days") && !value.isJsonObject()) throw new BadRequestResponse("schedule_off_days takes an object of days");
            synchronized (this) {
                qbic.settings.put(setting, value);
                if (setting.equals("display_state")) qbic.displayOn = value.getAsBoolean();
            }
        });
    }

    // ---------------------------------------------------------------------------------------------------------
    // Sony REST (80 /sony): JSON-RPC {method, id, params, version} with header X-Auth-PSK

    static class SonyState {
        String powerSavingMode = "off";
        boolean pictureOn = true;
        Map<String, Integer> volume = new LinkedHashMap<>();
        int rebootRequests;
        String lastRebootAt;
        Map<String, FileRecord> uploads = new LinkedHashMap<>();
        List<FileRecord> installs = new ArrayList<>();
        int rejectedPsk;
    }

    private void routesSony(Javalin app) {
        app.before("/sony/*", ctx -> {
            String psk = ctx.header("X-Auth-PSK");
            synchronized (this) {
                String expected = info.get("sony.psk");
                if (psk == null || psk.isEmpty() || (!expected.isEmpty() && !expected.equals(psk))) {
                    sony.rejectedPsk++;
                    throw new ForbiddenResponse("X-Auth-PSK missing or wrong");
                }
            }
        });
        app.post("/sony/system", ctx -> {
            JsonObject call = jsonBody(ctx);
            String method = string(call, "method");
            JsonObject params = sonyParams(call);
            synchronized (this) {
                switch (String.valueOf(method)) {
                    case "getSystemInformation":
                        sonyResult(ctx, call, map("product", info.get("sony.product"), "model", info.get("sony.model"), "serial", info.get("sony.serialNumber"),
                                "macAddr", info.get("sony.mac"), "name", "BRAVIA", "generation", info.get("sony.generation"), "language", "eng", "region", "XEU"));
                        return;
                    case "requestReboot":
                        sony.rebootRequests++;
                        sony.lastRebootAt = now();
                        sonyResult(ctx, call);
                        return;
                    case "setPowerSavingMode":
                        String mode = params == null ? null : string(params, "mode");
                        if (!List.of("off", "low", "high", "pictureOff").contains(String.valueOf(mode))) {
                            sonyError(ctx, call, 3, "Illegal Argument: mode " + mode);
                            return;
                        }
                        sony.powerSavingMode = mode;
                        sony.pictureOn = !mode.equals("pictureOff");
                        sonyResult(ctx, call);
                        return;
                    default:
                        sonyError(ctx, call, 12, "No Such Method: " + method);
                }
            }
        });
        app.post("/sony/audio", ctx -> {
            JsonObject call = jsonBody(ctx);
            JsonObject params = sonyParams(call);
            synchronized (this) {
                if (!"setAudioVolume".equals(string(call, "method"))) {
                    sonyError(ctx, call, 12, "No Such Method: " + string(call, "method"));
                    return;
                }
                String volume = params == null ? null : string(params, "volume"), target = params == null ? null : string(params, "target");
                if (volume == null || !volume.matches("\\d{1,3}") || Integer.parseInt(volume) > 100) {
                    sonyError(ctx, call, 3, "Illegal Argument: volume " + volume);
                    return;
                }
                sony.volume.put(target == null || target.isEmpty() ? "speaker" : target, Integer.parseInt(volume));
                sonyResult(ctx, call);
            }
        });
        app.post("/sony/appControl", ctx -> {
            JsonObject call = jsonBody(ctx);
            JsonObject params = sonyParams(call);
            String method = string(call, "method");
            synchronized (this) {
                switch (String.valueOf(method)) {
                    case "getApplicationList":
                        List<Object> apps = new ArrayList<>();
                        for (String installed : info.get("sony.apps").split(",")) if (!installed.isEmpty()) apps.add(map("title", installed, "uri", installed, "icon", "", "data", ""));
                        for (FileRecord install : sony.installs) apps.add(map("title", install.name, "uri", install.name, "icon", "", "data", install.sha256));
                        sonyResult(ctx, call, apps);
                        return;
                    case "prepareAppUpload":
                        String assetId = UUID.randomUUID().toString();
                        sony.uploads.put(assetId, null);
                        sonyResult(ctx, call, map("assetId", assetId));
                        return;
                    case "installApp":
                        String id = params == null ? null : string(params, "assetId");
                        FileRecord upload = id == null ? null : sony.uploads.get(id);
                        if (upload == null) {
                            sonyError(ctx, call, 3, "Illegal Argument: nothing uploaded for assetId " + id);
                            return;
                        }
                        FileRecord install = new FileRecord();
                        install.name = upload.name;
                        install.size = upload.size;
                        install.sha256 = upload.sha256;
                        install.requestedAt = now();
                        sony.installs.add(install);
                        sonyResult(ctx, call);
                        return;
                    default:
                        sonyError(ctx, call, 12, "No Such Method: " + method);
                }
            }
        });
        app.post("/sony/appupload/{assetId}", ctx -> {
            String assetId = ctx.pathParam("assetId");
            synchronized (this) {
                if (!sony.uploads.containsKey(assetId)) throw new NotFoundResponse("assetId " + assetId + " was not prepared");
            }
            UploadedFile file = ctx.uploadedFile("file");
            if (file == null) throw new BadRequestResponse("multipart part file is required");
            FileRecord upload = fileRecord(file.getFilename(), file.getContent().readAllBytes());
            synchronized (this) {
                sony.uploads.put(assetId, upload);
            }
        });
    }

    private static JsonObject sonyParams(JsonObject call) {
        if (!call.has("params") || !call.get("params").isJsonArray() || call.getAsJsonArray("params").size() == 0) return null;
        JsonElement first = call.getAsJsonArray("params").get(0);
        return first.isJsonObject() ? first.getAsJsonObject() : null;
    }

    private static void sonyResult(Context ctx, JsonObject call, Object... result) {
        json(ctx, map("result", Arrays.asList(result), "id", call.has("id") ? call.get("id").getAsInt() : null));
    }

    private static void sonyError(Context ctx, JsonObject call, int code, String message) {
        json(ctx, map("error", List.of(code, message), "id", call.has("id") ? call.get("id").getAsInt() : null));
    }

    // ---------------------------------------------------------------------------------------------------------
    // Neat REST (8081 /api/v1)

    static class NeatState {
        String ledState = "offline";
        int ledBrightness;
        List<String> ledChanges = new ArrayList<>();
    }

    private void routesNeat(Javalin app) {
        app.get("/api/v1/deviceinfo", ctx -> {
            synchronized (this) {
                Map<String, String> macs = new LinkedHashMap<>();
                macs.put("eth0", info.get("neat.macEth0"));
                macs.put("wlan0", info.get("neat.macWlan0"));
                json(ctx, map("serialNumber", info.get("neat.serialNumber"), "firmwareVersion", info.get("neat.firmwareVersion"),
                        "firmwareFingerprint", info.get("neat.firmwareFingerprint"), "model", info.get("neat.model"), "macAddresses", macs));
            }
        });
        app.put("/api/v1/leds", ctx -> {
            String state = ctx.queryParam("state"), brightness = ctx.queryParam("brightness");
            if (!List.of("available", "busy", "custom", "offline").contains(String.valueOf(state))) throw new BadRequestResponse("state must be available, busy, custom or offline");
            if (brightness == null || !brightness.matches("\\d{1,3}") || Integer.parseInt(brightness) > 100) throw new BadRequestResponse("brightness must be 0..100");
            synchronized (this) {
                neat.ledState = state;
                neat.ledBrightness = Integer.parseInt(brightness);
                neat.ledChanges.add(state + " " + brightness);
            }
        });
    }

    // ---------------------------------------------------------------------------------------------------------
    // Amino EELM (8090 /api/v2)

    static class AminoState {
        int rebootRequests;
        String lastRebootAt;
        List<FileRecord> installs = new ArrayList<>();
    }

    private void routesAmino(Javalin app) {
        app.get("/api/v2/system/serialnumber", ctx -> {
            synchronized (this) {
                json(ctx, map("serialNumber", info.get("amino.serialNumber")));
            }
        });
        app.post("/api/v2/system/reboot", ctx -> {
            synchronized (this) {
                amino.rebootRequests++;
                amino.lastRebootAt = now();
            }
        });
        app.post("/api/v2/applications/install", ctx -> {
            String option = ctx.queryParam("option");
            if (option != null && !option.equals("downgrade_keep_data")) throw new BadRequestResponse("unknown option " + option);
            byte[] apk = ctx.bodyAsBytes();
            if (apk.length == 0) throw new BadRequestResponse("the APK is the request body");
            FileRecord install = fileRecord(null, apk);
            install.option = option;
            synchronized (this) {
                amino.installs.add(install);
            }
        });
    }

    // ---------------------------------------------------------------------------------------------------------
    // MaxHub UDI server (8092 /v1): JSON bodies, answers {code, message, data}

    static class MaxHubState {
        boolean screenOn = true;
        boolean muted;
        boolean allowIntercept;
        int rebootRequests;
        String lastRebootAt;
        List<Map<String, Object>> installs = new ArrayList<>();
        String lastToken;
    }

    private void routesMaxHub(Javalin app) {
        app.before("/v1/*", ctx -> {
            synchronized (this) {
                maxhub.lastToken = ctx.header("token");
            }
        });
        app.post("/v1/system/reboot", ctx -> {
            synchronized (this) {
                maxhub.rebootRequests++;
                maxhub.lastRebootAt = now();
            }
            json(ctx, map("code", 0, "message", "success", "data", null));
        });
        app.post("/v1/system/screen/status", ctx -> {
            JsonObject body = jsonBody(ctx);
            if (!body.has("isOn")) throw new BadRequestResponse("isOn is required");
            synchronized (this) {
                maxhub.screenOn = body.get("isOn").getAsBoolean();
                if (body.has("isMute")) maxhub.muted = body.get("isMute").getAsBoolean();
                if (body.has("isAllowIntercept")) maxhub.allowIntercept = body.get("isAllowIntercept").getAsBoolean();
            }
            json(ctx, map("code", 0, "message", "success", "data", null));
        });
        app.post("/v1/system/app/install", ctx -> {
            JsonObject body = jsonBody(ctx);
            String apkPath = required(string(body, "apkPath"), "apkPath");
            Map<String, Object> install = map("apkPath", apkPath, "activityAction", string(body, "activityAction"),
                    "isSilent", body.has("isSilent") && body.get("isSilent").getAsBoolean(), "requestedAt", now());
            synchronized (this) {
                maxhub.installs.add(install);
            }
            json(ctx, map("code", 0, "message", "success", "data", null));
        });
    }

    // ---------------------------------------------------------------------------------------------------------
    // Philips SICP over TCP (5000): frame = size, control, group, data..., XOR checksum of all before it;
    // size counts the whole frame. Answers: ACK/NACK/NAV as data {0x00, 0x06|0x15|0x18}, or the value read.

    static class PhilipsState {
        Led led = new Led();
        boolean screenOn = true;
        boolean navigationBarEnabled = true;
        Integer volumeSpeaker;
        Integer volumeAudioOut;
        int framesReceived;
        /** frames answered with NACK (bad checksum) or NAV (command not available), in hex */
        List<String> rejectedFrames = new ArrayList<>();
    }

    private static final byte SICP_ACK = 0x06, SICP_NACK = 0x15, SICP_NAV = 0x18;

    private void startPhilips() throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(HOST, 5000));
        philipsSocket = server;
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread connection = new Thread(() -> philipsConnection(socket), "philips-sicp");
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "philips-sicp-accept");
        accept.start();
    }

    private void philipsConnection(Socket socket) {
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            while (true) {
                int size = in.read();
                if (size < 0) return;
                byte[] frame = new byte[Math.max(size, 1)];
                frame[0] = (byte) size;
                int have = 1;
                while (have < size) {
                    int n = in.read(frame, have, size - have);
                    if (n < 0) return;
                    have += n;
                }
                out.write(philipsAnswer(frame));
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }

    synchronized byte[] philipsAnswer(byte[] frame) {
        philips.framesReceived++;
        if (frame.length < 4) return philipsReject(frame, new byte[] {0x01, 0x00}, SICP_NACK);
        byte control = frame[1], group = frame[2];
        byte[] header = {control, group};
        byte checksum = 0;
        for (int i = 0; i < frame.length - 1; i++) checksum ^= frame[i];
        if (checksum != frame[frame.length - 1]) return philipsReject(frame, header, SICP_NACK);
        byte[] data = Arrays.copyOfRange(frame, 3, frame.length - 1);
        if (data.length == 0) return philipsReject(frame, header, SICP_NAV);
        switch (data[0] & 0xff) {
            case 0xA1:
                if (data.length == 2 && data[1] == 0x00) return sicpFrame(header, 0xA1, info.get("philips.model"));
                if (data.length == 2 && data[1] == 0x02) return sicpFrame(header, 0xA1, info.get("philips.buildDate"));
                if (data.length == 2 && data[1] == 0x03) return sicpFrame(header, 0xA1, info.get("philips.firmware"));
                break;
            case 0x15:
                if (data.length == 1) return sicpFrame(header, 0x15, info.get("philips.serialNumber"));
                break;
            case 0xF3:
                if (data.length == 5 && (data[1] == 0x00 || data[1] == 0x01)) {
                    philips.led.on = data[1] == 0x01 && ((data[2] | data[3] | data[4]) != 0);
                    philips.led.level = data[1] == 0x01 ? 255 : 0;
                    philips.led.red = data[2] & 0xff;
                    philips.led.green = data[3] & 0xff;
                    philips.led.blue = data[4] & 0xff;
                    return sicpFrame(header, new byte[] {0x00, SICP_ACK});
                }
                break;
            case 0x72:
                if (data.length == 2 && (data[1] == 0x00 || data[1] == 0x01)) {
                    philips.screenOn = data[1] == 0x00;
                    return sicpFrame(header, new byte[] {0x00, SICP_ACK});
                }
                break;
            case 0x75:
                if (data.length == 2 && (data[1] == 0x00 || data[1] == 0x01)) {
                    philips.navigationBarEnabled = data[1] == 0x01;
                    return sicpFrame(header, new byte[] {0x00, SICP_ACK});
                }
                break;
            case 0x44:
                if (data.length == 3 && (data[1] & 0xff) <= 100 && (data[2] & 0xff) <= 100) {
                    philips.volumeSpeaker = data[1] & 0xff;
                    philips.volumeAudioOut = data[2] & 0xff;
                    return sicpFrame(header, new byte[] {0x00, SICP_ACK});
                }
                break;
        }
        return philipsReject(frame, header, SICP_NAV);
    }

    private byte[] philipsReject(byte[] frame, byte[] header, byte reason) {
        philips.rejectedFrames.add(hex(frame) + (reason == SICP_NACK ? " NACK" : " NAV"));
        return sicpFrame(header, new byte[] {0x00, reason});
    }

    private static byte[] sicpFrame(byte[] header, int command, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[1 + Math.min(bytes.length, 59)];
        data[0] = (byte) command;
        System.arraycopy(bytes, 0, data, 1, data.length - 1);
        return sicpFrame(header, data);
    }

    private static byte[] sicpFrame(byte[] header, byte[] data) {
        byte[] frame = new byte[3 + data.length + 1];
        frame[0] = (byte) frame.length;
        frame[1] = header[0];
        frame[2] = header[1];
        System.arraycopy(data, 0, frame, 3, data.length);
        byte checksum = 0;
        for (int i = 0; i < frame.length - 1; i++) checksum ^= frame[i];
        frame[frame.length - 1] = checksum;
        return frame;
    }

    // ---------------------------------------------------------------------------------------------------------

    /** Opens a URL on this machine only (the stand-in reaches nothing beyond loopback); follows no redirect. */
    private static HttpURLConnection openLoopback(String url) throws IOException {
        URL u = new URL(url);
        String host = u.getHost().replace("[", "").replace("]", "");
        boolean literal = host.matches("[0-9.]+") || host.contains(":");
        if (!host.equalsIgnoreCase("localhost") && !(literal && InetAddress.getByName(host).isLoopbackAddress())) throw new IOException("not a loopback address: " + u.getHost());
        HttpURLConnection connection = (HttpURLConnection) u.openConnection();
        connection.setInstanceFollowRedirects(false);
        if (connection.getResponseCode() / 100 != 2) throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
        return connection;
    }

    /** forcedFileName query parameter, else the Content-Disposition file name, else the last path segment. */
    private static String fileName(String url, String disposition) {
        URL u;
        try {
            u = new URL(url);
        } catch (IOException e) {
            return "download";
        }
        if (u.getQuery() != null) {
            for (String pair : u.getQuery().split("&")) {
                if (pair.startsWith("forcedFileName=") && pair.length() > 15) return new File(pair.substring(15)).getName();
            }
        }
        if (disposition != null && disposition.contains("filename=")) {
            String name = disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", "").split(";")[0].trim();
            if (!name.isEmpty()) return new File(name).getName();
        }
        String name = new File(u.getPath()).getName();
        return name.isEmpty() ? "download" : name;
    }

    private static FileRecord fileRecord(String name, byte[] content) {
        FileRecord record = new FileRecord();
        record.name = name;
        record.size = content.length;
        record.sha256 = hex(digest("SHA-256", content));
        record.requestedAt = now();
        return record;
    }

    private static byte[] digest(String algorithm, byte[] content) {
        String name = algorithm.toUpperCase().replace("SHA256", "SHA-256").replace("SHA1", "SHA-1");
        try {
            return MessageDigest.getInstance(name).digest(content);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException("unknown checksum algorithm " + algorithm);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) text.append(String.format("%02x", b));
        return text.toString();
    }

    private static String netmask(int prefixLength) {
        long mask = prefixLength == 0 ? 0 : 0xffffffffL << (32 - prefixLength) & 0xffffffffL;
        return (mask >> 24 & 255) + "." + (mask >> 16 & 255) + "." + (mask >> 8 & 255) + "." + (mask & 255);
    }

    private static JsonObject jsonBody(Context ctx) {
        JsonElement body = JsonParser.parseString(ctx.body());
        if (!body.isJsonObject()) throw new BadRequestResponse("a JSON object is expected");
        return body.getAsJsonObject();
    }

    private static String string(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }

    private static String required(String value, String name) {
        if (value == null) throw new BadRequestResponse(name + " is required");
        return value;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static String now() {
        return OffsetDateTime.now(ZoneOffset.UTC).withNano(0).toString();
    }

    static void json(Context ctx, Object body) {
        ctx.contentType("application/json").result(GSON.toJson(body));
    }
}
