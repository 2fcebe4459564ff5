package stubs.platform;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.javalin.Javalin;
import io.javalin.http.Context;

import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * The View tenants' part of the platform stand-in (the platform server is not rebuilt here): the routes the View
 * player (com.elrino.view) calls, answered from the stand-in's state, and administrator routes that set what a View
 * display gets (standing in for a person in the portal). A display is an activated code of tenant type 2; its
 * requests carry the bearer token the stand-in issued for that code.
 *
 * Player routes: DeviceActivationCode/Validate/{code}, Identity/Claims, Identity/StoreToken,
 * Identity/StorageAzureToken/{container}, Identity/StorageFileSystemToken, Player/Configuration, Player/Heartbeat,
 * Player/Schedule, Device/Event/Result/Screenshot/{id}, Device/Event/Log/Available/{id}, Device/Event/Log/File/{id},
 * {MediaLibraryItem|Slide|OrganisationFontFamilyFont}/Download/{path}?token= (all under /api/v1.0/), the Azure-style
 * storage and store paths the storage tokens point at, and /ping.
 *
 * Platform messages (device actions) reach the player through its front end, which relays them over the player's
 * socket as MessagePlatform; the platform's own push channel to the front end is not served here. In its place the
 * stand-in queues the actions an administrator sets and hands them out at GET /api/v1.0/Device/Messages (chosen),
 * which a front end polls with the display's access token.
 *
 * Administrator routes: POST /admin/view/schedule?code=C (JSON: the schedule's channels), POST
 * /admin/view/configuration?code=C (JSON merged into the player configuration), POST /admin/view/identity?code=C
 * (JSON merged into the identity profile claim), POST /admin/view/media?name=N (body: the file), POST
 * /admin/view/action?code=C&type=T (JSON body: the action's data), POST
 * /admin/view/application-update?code=C&name=N&versionCode=V&moment=0|1 (body: the APK), GET /admin/view/state,
 * GET /admin/view/screenshot/{requestId}. What the players send is kept in the server's received lists.
 */
class ViewPlatformRoutes {
    private static final Gson GSON = new Gson();
    private static final String VALID_TILL_HEADER = "OwinContextDisplayActivationCodeValidTill";
    private static final String TENANT_VALID_TILL_HEADER = "X-DeviceActivateValidation-ValidTill";
    private static final int TENANT_TYPE_VIEW = 2;
    private static final String[] ACTION_TYPES = {"Heartbeat", "Screenshot", "LogAvailability", "LogFile",
            "FirmwareUpdate", "Reboot", "Deactivate", "ChannelSwitch", "EraseContent"};

    /** What the administrator set for one View display, and what it last reported. */
    static class Display {
        String code;
        String configurationVersionWishId = UUID.randomUUID().toString();
        String contentVersionWishId = UUID.randomUUID().toString();
        /** fields the administrator set, merged into the player configuration */
        JsonObject configuration = new JsonObject();
        /** fields the administrator set, merged into the identity profile claim */
        JsonObject identity = new JsonObject();
        /** the channels of the schedule the administrator set */
        JsonArray channels = new JsonArray();
        JsonObject applicationVersionWish;
        Integer applicationVersionWishUpdateMoment;
        String applicationVersionWishModifiedAt;
        /** platform messages not yet handed to the display's front end */
        List<JsonObject> pendingMessages = new ArrayList<>();
        /** every action set, by request id, with what came back for it */
        Map<String, JsonObject> actions = new LinkedHashMap<>();
        JsonObject lastHeartbeat;
    }

    /** A storage token the stand-in issued: which display and until when. */
    static class StorageToken {
        String code;
        String kind;
        OffsetDateTime validTill;
    }

    private final PlatformServer server;
    private final SecureRandom random = new SecureRandom();
    final Map<String, Display> displays = new LinkedHashMap<>();
    /** file name -> bytes: media library items, slide forms, fonts */
    final Map<String, byte[]> files = new LinkedHashMap<>();
    final Map<String, StorageToken> storageTokens = new LinkedHashMap<>();
    /** request id -> screenshot PNG */
    final Map<String, byte[]> screenshots = new LinkedHashMap<>();

    ViewPlatformRoutes(PlatformServer server) {
        this.server = server;
    }

    void register(Javalin app) {
        compactPaths(app);

        app.get("/ping", ctx -> ctx.status(204));

        app.get("/api/v1.0/DeviceActivationCode/Validate/{code}", ctx -> {
            String text = ctx.pathParam("code");
            PlatformServer.Code code = server.codes.get(text);
            JsonObject validation = new JsonObject();
            validation.addProperty("code", text);
            synchronized (server) {
                validation.addProperty("validTill", code == null ? null : code.validTill);
                validation.addProperty("activated", code != null && code.activated && !code.deactivated);
                validation.addProperty("notFound", code == null);
                validation.addProperty("endPointBase", code != null && code.activated ? base() : null);
            }
            if (code != null) {
                ctx.header(VALID_TILL_HEADER, code.validTill);
                ctx.header(TENANT_VALID_TILL_HEADER, code.validTill);
            }
            PlatformServer.json(ctx, validation);
        });

        // identity
        app.get("/api/v1.0/Identity/Claims", ctx -> {
            PlatformServer.Code code = display(ctx);
            if (code == null) return;
            JsonArray claims = new JsonArray();
            synchronized (server) {
                JsonObject profile = identity(code);
                claim(claims, "sub", profile.get("id").getAsString());
                claim(claims, "name", profile.get("name").getAsString());
                claim(claims, "tenant", profile.get("organisationId").getAsString());
                claim(claims, "role", "device");
                claim(claims, "scope", "api offline_access");
                claim(claims, "profile", profile.toString());
            }
            PlatformServer.json(ctx, claims);
        });
        app.get("/api/v1.0/Identity/StorageFileSystemToken", ctx -> {
            PlatformServer.Code code = display(ctx);
            if (code != null) PlatformServer.json(ctx, storageToken(code, "fileSystem", null));
        });
        app.get("/api/v1.0/Identity/StorageAzureToken/{container}", ctx -> {
            PlatformServer.Code code = display(ctx);
            if (code != null) PlatformServer.json(ctx, storageToken(code, "storage", "storage/" + ctx.pathParam("container")));
        });
        app.get("/api/v1.0/Identity/StoreToken", ctx -> {
            PlatformServer.Code code = display(ctx);
            if (code != null) PlatformServer.json(ctx, storageToken(code, "store", "store"));
        });

        // player
        app.get("/api/v1.0/Player/Configuration", ctx -> {
            PlatformServer.Code code = display(ctx);
            if (code == null) return;
            synchronized (server) {
                PlatformServer.json(ctx, configuration(code));
            }
        });
        app.put("/api/v1.0/Player/Heartbeat", ctx -> {
            PlatformServer.Code code = display(ctx);
            if (code == null) return;
            JsonObject heartbeat = JsonParser.parseString(ctx.body()).getAsJsonObject();
            server.receive("viewHeartbeat", sent(code, heartbeat));
            JsonObject result = new JsonObject();
            synchronized (server) {
                Display display = displayState(code);
                display.lastHeartbeat = heartbeat;
                result.addProperty("configurationVersionWishId", display.configurationVersionWishId);
                result.addProperty("configurationChanged", !display.configurationVersionWishId.equals(text(heartbeat, "configurationVersionId")));
                result.addProperty("contentVersionWishId", display.contentVersionWishId);
                result.addProperty("contentChanged", !display.contentVersionWishId.equals(text(heartbeat, "contentVersionId")));
                result.add("applicationVersionWish", display.applicationVersionWish == null ? JsonNull.INSTANCE : display.applicationVersionWish);
                result.addProperty("applicationVersionWishUpdateMoment", display.applicationVersionWishUpdateMoment);
                result.addProperty("applicationVersionWishModifiedAt", display.applicationVersionWishModifiedAt);
                result.addProperty("applicationVersionUpdateAvailable", display.applicationVersionWish != null);
            }
            PlatformServer.json(ctx, result);
        });
        app.post("/api/v1.0/Player/Schedule", ctx -> {
            PlatformServer.Code code = display(ctx);
            if (code == null) return;
            JsonObject request = JsonParser.parseString(ctx.body()).getAsJsonObject();
            String start = text(request, "start"), end = text(request, "end");
            if (start == null || end == null) {
                ctx.status(400).result("start and end are required");
                return;
            }
            server.receive("viewScheduleRequest", sent(code, request));
            JsonObject schedule = new JsonObject();
            schedule.addProperty("start", start);
            schedule.addProperty("end", end);
            synchronized (server) {
                schedule.add("channels", schedule(displayState(code), start, end));
            }
            PlatformServer.json(ctx, schedule);
        });

        // device events
        app.post("/api/v1.0/Device/Event/Result/Screenshot/{requestId}", ctx -> {
            PlatformServer.Code code = display(ctx);
            if (code == null) return;
            String requestId = ctx.pathParam("requestId");
            JsonObject result = JsonParser.parseString(ctx.body()).getAsJsonObject();
            byte[] png = Base64.getMimeDecoder().decode(text(result, "base64") == null ? "" : text(result, "base64"));
            JsonObject summary = new JsonObject();
            summary.addProperty("requestId", requestId);
            summary.add("orientation", result.get("orientation"));
            summary.addProperty("bytes", png.length);
            summary.addProperty("image", "/admin/view/screenshot/" + requestId);
            synchronized (server) {
                screenshots.put(requestId, png);
            }
            answered(code, requestId, summary);
            server.receive("viewScreenshot", sent(code, summary));
            ctx.status(200);
        });
        app.post("/api/v1.0/Device/Event/Log/Available/{requestId}", ctx -> {
            PlatformServer.Code code = display(ctx);
            if (code == null) return;
            JsonObject summary = new JsonObject();
            summary.addProperty("requestId", ctx.pathParam("requestId"));
            summary.add("files", JsonParser.parseString(ctx.body()));
            answered(code, ctx.pathParam("requestId"), summary);
            server.receive("viewLogAvailable", sent(code, summary));
            ctx.status(200);
        });
        app.post("/api/v1.0/Device/Event/Log/File/{requestId}", ctx -> {
            PlatformServer.Code code = display(ctx);
            if (code == null) return;
            JsonObject summary = new JsonObject();
            summary.addProperty("requestId", ctx.pathParam("requestId"));
            summary.add("lines", JsonParser.parseString(ctx.body()));
            answered(code, ctx.pathParam("requestId"), summary);
            server.receive("viewLogFile", sent(code, summary));
            ctx.status(200);
        });

        // platform messages for the display's front end to relay to the player (chosen path)
        app.options("/api/v1.0/Device/Messages", ctx -> {
            cors(ctx);
            ctx.header("Access-Control-Allow-Methods", "GET");
            ctx.header("Access-Control-Allow-Headers", "Authorization, Accept");
            ctx.status(204);
        });
        app.get("/api/v1.0/Device/Messages", ctx -> {
            cors(ctx);
            PlatformServer.Code code = display(ctx);
            if (code == null) return;
            List<JsonObject> messages;
            synchronized (server) {
                Display display = displayState(code);
                messages = new ArrayList<>(display.pendingMessages);
                display.pendingMessages.clear();
                String now = OffsetDateTime.now().withNano(0).toString();
                for (JsonObject message : messages) {
                    display.actions.get(message.getAsJsonObject("message").get("id").getAsString()).addProperty("deliveredAt", now);
                }
            }
            PlatformServer.json(ctx, messages);
        });

        // downloads: file-system storage (token from Identity/StorageFileSystemToken), Azure-style storage and store
        app.get("/api/v1.0/{kind}/Download/<path>", ctx -> download(ctx, "fileSystem", ctx.pathParam("kind"), ctx.pathParam("path")));
        app.get("/storage/{container}/{directory}/<path>", ctx -> download(ctx, "storage", ctx.pathParam("directory"), ctx.pathParam("path")));
        app.get("/store/media/<path>", ctx -> download(ctx, "store", "media", ctx.pathParam("path")));

        // administrator
        app.post("/admin/view/schedule", ctx -> {
            PlatformServer.Code code = adminDisplay(ctx);
            if (code == null) return;
            JsonElement body = JsonParser.parseString(ctx.body());
            JsonArray channels = body.isJsonArray() ? body.getAsJsonArray() : body.getAsJsonObject().getAsJsonArray("channels");
            if (channels == null) {
                ctx.status(400).result("a channels array is required");
                return;
            }
            synchronized (server) {
                Display display = displayState(code);
                display.channels = takeSlideForms(channels.deepCopy());
                display.contentVersionWishId = UUID.randomUUID().toString();
                display.configurationVersionWishId = UUID.randomUUID().toString();
                PlatformServer.json(ctx, adminView(display));
            }
        });
        app.post("/admin/view/configuration", ctx -> {
            PlatformServer.Code code = adminDisplay(ctx);
            if (code == null) return;
            synchronized (server) {
                Display display = displayState(code);
                merge(display.configuration, JsonParser.parseString(ctx.body()).getAsJsonObject());
                display.configurationVersionWishId = UUID.randomUUID().toString();
                PlatformServer.json(ctx, configuration(code));
            }
        });
        app.post("/admin/view/identity", ctx -> {
            PlatformServer.Code code = adminDisplay(ctx);
            if (code == null) return;
            synchronized (server) {
                merge(displayState(code).identity, JsonParser.parseString(ctx.body()).getAsJsonObject());
                PlatformServer.json(ctx, identity(code));
            }
        });
        app.post("/admin/view/media", ctx -> {
            String name = ctx.queryParam("name");
            if (name == null || name.isEmpty()) {
                ctx.status(400).result("name is required");
                return;
            }
            byte[] bytes = ctx.bodyAsBytes();
            synchronized (server) {
                files.put(name, bytes);
            }
            Map<String, Object> file = new LinkedHashMap<>();
            file.put("name", name);
            file.put("size", bytes.length);
            file.put("md5", md5(bytes));
            PlatformServer.json(ctx, file);
        });
        app.post("/admin/view/action", ctx -> {
            PlatformServer.Code code = adminDisplay(ctx);
            if (code == null) return;
            Integer type = actionType(ctx.queryParam("type"));
            if (type == null) {
                ctx.status(400).result("type must be one of " + String.join(", ", ACTION_TYPES) + " or its number");
                return;
            }
            String body = ctx.body();
            JsonObject action = new JsonObject();
            action.addProperty("id", UUID.randomUUID().toString());
            action.addProperty("type", type);
            action.add("data", body.isBlank() ? JsonNull.INSTANCE : JsonParser.parseString(body));
            JsonObject message = new JsonObject();
            message.addProperty("key", "Action");
            message.add("message", action);
            JsonObject record = new JsonObject();
            record.addProperty("type", ACTION_TYPES[type]);
            record.add("data", action.get("data"));
            record.addProperty("setAt", OffsetDateTime.now().withNano(0).toString());
            synchronized (server) {
                Display display = displayState(code);
                display.pendingMessages.add(message);
                display.actions.put(action.get("id").getAsString(), record);
            }
            PlatformServer.json(ctx, message);
        });
        app.post("/admin/view/application-update", ctx -> {
            PlatformServer.Code code = adminDisplay(ctx);
            if (code == null) return;
            byte[] apk = ctx.bodyAsBytes();
            String id = UUID.randomUUID().toString();
            JsonObject wish = new JsonObject();
            wish.addProperty("name", param(ctx, "name", "update"));
            wish.addProperty("type", 2);
            wish.addProperty("identifier", param(ctx, "versionCode", "1521"));
            wish.addProperty("downloadLocation", server.url() + "media/" + id);
            wish.addProperty("fileHash", md5(apk));
            synchronized (server) {
                server.media.put(id, apk);
                Display display = displayState(code);
                display.applicationVersionWish = wish;
                display.applicationVersionWishUpdateMoment = Integer.parseInt(param(ctx, "moment", "0"));
                display.applicationVersionWishModifiedAt = OffsetDateTime.now().withNano(0).toString();
            }
            PlatformServer.json(ctx, wish);
        });
        app.get("/admin/view/state", ctx -> {
            Map<String, Object> state = new LinkedHashMap<>();
            synchronized (server) {
                List<JsonObject> list = new ArrayList<>();
                for (Display display : displays.values()) list.add(adminView(display));
                state.put("displays", list);
                Map<String, Integer> sizes = new LinkedHashMap<>();
                for (Map.Entry<String, byte[]> file : files.entrySet()) sizes.put(file.getKey(), file.getValue().length);
                state.put("files", sizes);
                Map<String, String> tokens = new LinkedHashMap<>();
                for (Map.Entry<String, StorageToken> token : storageTokens.entrySet()) {
                    tokens.put(token.getKey(), token.getValue().kind + " " + token.getValue().code + " until " + token.getValue().validTill);
                }
                state.put("storageTokens", tokens);
            }
            PlatformServer.json(ctx, state);
        });
        app.get("/admin/view/screenshot/{requestId}", ctx -> {
            byte[] png = screenshots.get(ctx.pathParam("requestId"));
            if (png == null) ctx.status(404);
            else ctx.contentType("image/png").result(png);
        });
    }

    /**
     * The View player joins its endpoint base (which ends in "/") with paths that start with "/", so some of its
     * requests come with a doubled slash; a request path's runs of "/" count as one, as on the platform.
     */
    private static void compactPaths(Javalin app) {
        Consumer<ServletContextHandler> before = app._conf.inner.servletContextHandlerConsumer;
        app._conf.configureServletContextHandler(handler -> {
            if (before != null) before.accept(handler);
            handler.addFilter(new FilterHolder(new Filter() {
                @Override
                public void init(FilterConfig config) {
                }

                @Override
                public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
                    HttpServletRequest http = (HttpServletRequest) request;
                    String uri = http.getRequestURI();
                    if (uri != null && uri.contains("//")) {
                        String compact = uri.replaceAll("/{2,}", "/");
                        request = new HttpServletRequestWrapper(http) {
                            @Override
                            public String getRequestURI() {
                                return compact;
                            }
                        };
                    }
                    chain.doFilter(request, response);
                }

                @Override
                public void destroy() {
                }
            }), "/*", EnumSet.of(DispatcherType.REQUEST));
        });
    }

    /** The activated View display whose bearer token (or access_token parameter) came with the request; else 401/403. */
    private PlatformServer.Code display(Context ctx) {
        String token = ctx.queryParam("access_token");
        String text = token != null ? server.accessTokens.get(token) : server.authorized(ctx);
        if (text == null) {
            ctx.status(401);
            return null;
        }
        PlatformServer.Code code = server.codes.get(text);
        if (code == null || !code.activated || code.deactivated || code.tenantType != TENANT_TYPE_VIEW) {
            ctx.status(403).result("not an activated View display");
            return null;
        }
        return code;
    }

    /** The code named by the administrator route's code parameter, or null (then 404). */
    private PlatformServer.Code adminDisplay(Context ctx) {
        PlatformServer.Code code = server.codes.get(ctx.queryParam("code"));
        if (code == null) ctx.status(404).result("unknown code");
        return code;
    }

    private Display displayState(PlatformServer.Code code) {
        return displays.computeIfAbsent(code.code, text -> {
            Display display = new Display();
            display.code = text;
            return display;
        });
    }

    /** The identity profile (IdentityDevice) of a display: its device id, name, tenant and storage, with what the administrator set. */
    private JsonObject identity(PlatformServer.Code code) {
        JsonObject profile = new JsonObject();
        profile.addProperty("id", deviceId(code));
        profile.addProperty("name", "Display " + code.deviceId);
        profile.addProperty("organisationId", tenantId(code));
        profile.addProperty("organisationName", "View tenant");
        profile.addProperty("organisationMediaLibraryDefaultId", UUID.nameUUIDFromBytes(("media" + tenantId(code)).getBytes()).toString());
        profile.addProperty("storageMode", 0);
        merge(profile, displayState(code).identity);
        return profile;
    }

    private static void claim(JsonArray claims, String type, String value) {
        JsonObject claim = new JsonObject();
        claim.addProperty("type", type);
        claim.addProperty("value", value);
        claims.add(claim);
    }

    /** A new storage token of the display: key, query string and expiry, with the URI it is for where it has one. */
    private JsonObject storageToken(PlatformServer.Code code, String kind, String path) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String key = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        StorageToken token = new StorageToken();
        token.code = code.code;
        token.kind = kind;
        token.validTill = OffsetDateTime.now().plusHours(1).withNano(0);
        synchronized (server) {
            storageTokens.put(key, token);
        }
        JsonObject result = new JsonObject();
        result.addProperty("key", key);
        result.addProperty("queryString", "?token=" + key);
        result.addProperty("validTill", token.validTill.toString());
        if (path != null) result.addProperty("uri", base() + "/" + path);
        return result;
    }

    /** A file the stand-in holds, for a storage token of the given kind that is still valid. */
    private void download(Context ctx, String kind, String directory, String path) {
        StorageToken token;
        byte[] bytes;
        synchronized (server) {
            token = storageTokens.get(ctx.queryParam("token"));
            bytes = files.get(path);
        }
        if (token == null || !token.kind.equals(kind) || token.validTill.isBefore(OffsetDateTime.now())) {
            ctx.status(401).result("invalid or expired token");
            return;
        }
        server.receive("viewDownload", token.code + " " + directory + "/" + path + (bytes == null ? " not found" : " " + bytes.length + " bytes"));
        if (bytes == null) {
            ctx.status(404);
            return;
        }
        ctx.contentType(contentType(path)).result(bytes);
    }

    /** The player configuration (Player): a resolution with the channels and zones of the display's schedule, with what the administrator set. */
    private JsonObject configuration(PlatformServer.Code code) {
        Display display = displayState(code);
        JsonObject player = new JsonObject();
        player.addProperty("configurationVersionWishId", display.configurationVersionWishId);
        player.addProperty("contentVersionWishId", display.contentVersionWishId);

        JsonObject profile = new JsonObject();
        profile.addProperty("screenOnOffScheduleEnabled", false);
        profile.add("screenOnOffScheduleTimes", new JsonArray());
        profile.addProperty("rebootMode", 0);
        profile.addProperty("rebootModeEveryDayMoment", "03:00:00");
        profile.addProperty("volumeLevelDevice", 50);
        profile.addProperty("volumeLevelExternalDevice", 50);
        profile.addProperty("disableHttpsCertificateVerification", false);
        profile.addProperty("disableOverridingDefaultFonts", false);
        profile.addProperty("disableGpuAcceleration", false);
        profile.addProperty("disableNetworkAccess", false);
        player.add("profile", profile);
        player.addProperty("dstDeviceIdentifier", deviceId(code));

        JsonObject tags = new JsonObject();
        JsonObject identity = identity(code);
        JsonObject device = new JsonObject();
        device.addProperty("id", identity.get("id").getAsString());
        device.addProperty("name", identity.get("name").getAsString());
        device.add("metadata", new JsonObject());
        tags.add("device", device);
        tags.add("deviceGroups", new JsonArray());
        tags.add("userDefined", new JsonArray());
        player.add("tags", tags);
        player.add("externalDeviceConfiguration", new JsonObject());
        player.add("fontFamilies", new JsonArray());

        // the display's own resolution, as its last heartbeat gave it
        int width = 1920, height = 1080;
        if (display.lastHeartbeat != null && text(display.lastHeartbeat, "resolutionWidth") != null && text(display.lastHeartbeat, "resolutionHeight") != null) {
            width = display.lastHeartbeat.get("resolutionWidth").getAsInt();
            height = display.lastHeartbeat.get("resolutionHeight").getAsInt();
        }
        JsonArray resolutionChannels = new JsonArray(), channelList = new JsonArray(), zoneList = new JsonArray();
        int index = 0;
        for (JsonElement element : display.channels) {
            JsonObject channel = element.getAsJsonObject();
            JsonArray zones = channel.has("zones") ? channel.getAsJsonArray("zones") : new JsonArray();
            String channelName = text(channel, "name");
            JsonArray resolutionZones = new JsonArray();
            for (int z = 0; z < zones.size(); z++) {
                JsonObject zone = zones.get(z).getAsJsonObject();
                if (channelName == null) channelName = text(zone, "channelName");
                JsonObject resolutionZone = new JsonObject();
                resolutionZone.addProperty("id", text(zone, "zoneId"));
                resolutionZone.addProperty("name", text(zone, "zoneName"));
                resolutionZone.addProperty("width", zone.has("width") ? zone.get("width").getAsInt() : width);
                resolutionZone.addProperty("height", zone.has("height") ? zone.get("height").getAsInt() : height);
                resolutionZone.addProperty("leadingForScreenOnOff", zone.has("leadingForScreenOnOff") ? zone.get("leadingForScreenOnOff").getAsBoolean() : z == 0);
                resolutionZones.add(resolutionZone);
                JsonObject zoneItem = new JsonObject();
                zoneItem.addProperty("id", text(zone, "zoneId"));
                zoneItem.addProperty("name", text(zone, "zoneName"));
                zoneList.add(zoneItem);
            }
            if (channelName == null) channelName = "Channel " + (index + 1);
            JsonObject resolutionChannel = new JsonObject();
            resolutionChannel.addProperty("id", text(channel, "id"));
            resolutionChannel.addProperty("name", channelName);
            resolutionChannel.addProperty("index", index++);
            resolutionChannel.add("zones", resolutionZones);
            resolutionChannels.add(resolutionChannel);
            JsonObject channelItem = new JsonObject();
            channelItem.addProperty("id", text(channel, "id"));
            channelItem.addProperty("name", channelName);
            channelList.add(channelItem);
        }
        JsonObject resolution = new JsonObject();
        resolution.addProperty("id", UUID.nameUUIDFromBytes((width + "x" + height).getBytes()).toString());
        resolution.addProperty("name", width + "x" + height);
        resolution.addProperty("width", width);
        resolution.addProperty("height", height);
        resolution.add("channels", resolutionChannels);
        JsonArray resolutions = new JsonArray();
        resolutions.add(resolution);
        player.add("resolutions", resolutions);
        player.add("channels", channelList);
        player.add("zones", zoneList);

        merge(player, display.configuration);
        return player;
    }

    /**
     * The display's schedule for the requested range (PlayerScheduleChannel list): a zone given with playlists gets
     * one period over the whole range; a zone given with periods keeps those that overlap the range.
     */
    private static JsonArray schedule(Display display, String start, String end) {
        JsonArray channels = new JsonArray();
        for (JsonElement element : display.channels) {
            JsonObject given = element.getAsJsonObject();
            JsonObject channel = new JsonObject();
            channel.addProperty("id", text(given, "id"));
            JsonArray zones = new JsonArray();
            JsonArray givenZones = given.has("zones") ? given.getAsJsonArray("zones") : new JsonArray();
            for (JsonElement zoneElement : givenZones) {
                JsonObject givenZone = zoneElement.getAsJsonObject();
                JsonObject zone = new JsonObject();
                zone.addProperty("channelId", text(given, "id"));
                zone.addProperty("channelName", text(givenZone, "channelName") != null ? text(givenZone, "channelName") : text(given, "name"));
                zone.addProperty("zoneId", text(givenZone, "zoneId"));
                zone.addProperty("zoneName", text(givenZone, "zoneName"));
                JsonArray periods = new JsonArray();
                if (givenZone.has("periods")) {
                    for (JsonElement period : givenZone.getAsJsonArray("periods")) {
                        if (overlaps(period.getAsJsonObject(), start, end)) periods.add(period.deepCopy());
                    }
                } else {
                    JsonObject period = new JsonObject();
                    period.addProperty("start", start);
                    period.addProperty("end", end);
                    period.addProperty("isGap", false);
                    period.add("playlists", givenZone.has("playlists") ? givenZone.getAsJsonArray("playlists").deepCopy() : new JsonArray());
                    periods.add(period);
                }
                zone.add("periods", periods);
                zones.add(zone);
            }
            channel.add("zones", zones);
            channels.add(channel);
        }
        return channels;
    }

    private static boolean overlaps(JsonObject period, String start, String end) {
        try {
            return LocalDateTime.parse(text(period, "end")).isAfter(LocalDateTime.parse(start))
                    && LocalDateTime.parse(text(period, "start")).isBefore(LocalDateTime.parse(end));
        } catch (DateTimeParseException | NullPointerException e) {
            return true;
        }
    }

    /**
     * Stores the slide forms given inline in the schedule (a slide version's "form") as the files its
     * fileLocationWithVersion names, and fills in a slide version's missing location and index.
     */
    private JsonArray takeSlideForms(JsonArray channels) {
        for (JsonElement channel : channels) {
            if (!channel.getAsJsonObject().has("zones")) continue;
            for (JsonElement zone : channel.getAsJsonObject().getAsJsonArray("zones")) {
                List<JsonElement> playlists = new ArrayList<>();
                JsonObject zoneObject = zone.getAsJsonObject();
                if (zoneObject.has("playlists")) zoneObject.getAsJsonArray("playlists").forEach(playlists::add);
                if (zoneObject.has("periods")) {
                    for (JsonElement period : zoneObject.getAsJsonArray("periods")) {
                        if (period.getAsJsonObject().has("playlists")) period.getAsJsonObject().getAsJsonArray("playlists").forEach(playlists::add);
                    }
                }
                for (JsonElement playlist : playlists) {
                    JsonArray slideVersions = playlist.getAsJsonObject().getAsJsonArray("slideVersions");
                    if (slideVersions == null) continue;
                    for (int i = 0; i < slideVersions.size(); i++) {
                        JsonObject slideVersion = slideVersions.get(i).getAsJsonObject();
                        if (!slideVersion.has("index")) slideVersion.addProperty("index", i);
                        if (!slideVersion.has("fileLocationWithVersion")) slideVersion.addProperty("fileLocationWithVersion", text(slideVersion, "id") + ".json");
                        JsonElement form = slideVersion.remove("form");
                        if (form != null) files.put(text(slideVersion, "fileLocationWithVersion"), form.toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
            }
        }
        return channels;
    }

    /** Marks the action with this request id as answered, with what came back. */
    private void answered(PlatformServer.Code code, String requestId, JsonObject result) {
        synchronized (server) {
            JsonObject action = displayState(code).actions.get(requestId);
            if (action == null) return;
            action.addProperty("answeredAt", OffsetDateTime.now().withNano(0).toString());
            action.add("result", result);
        }
    }

    private JsonObject adminView(Display display) {
        JsonObject view = new JsonObject();
        view.addProperty("code", display.code);
        view.addProperty("configurationVersionWishId", display.configurationVersionWishId);
        view.addProperty("contentVersionWishId", display.contentVersionWishId);
        view.add("configuration", display.configuration);
        view.add("identity", display.identity);
        view.add("channels", display.channels);
        view.add("applicationVersionWish", display.applicationVersionWish);
        view.add("pendingMessages", GSON.toJsonTree(display.pendingMessages));
        view.add("actions", GSON.toJsonTree(display.actions));
        return view;
    }

    /** What a display sent, with the code of the display. */
    private static JsonObject sent(PlatformServer.Code code, JsonObject what) {
        JsonObject sent = new JsonObject();
        sent.addProperty("code", code.code);
        sent.addProperty("at", OffsetDateTime.now().withNano(0).toString());
        sent.add("sent", what);
        return sent;
    }

    private static Integer actionType(String type) {
        if (type == null) return null;
        for (int i = 0; i < ACTION_TYPES.length; i++) {
            if (ACTION_TYPES[i].equalsIgnoreCase(type) || String.valueOf(i).equals(type)) return i;
        }
        return null;
    }

    /** Fields of the second object replace those of the first; objects in both are merged the same way. */
    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> field : from.entrySet()) {
            JsonElement old = into.get(field.getKey());
            if (old != null && old.isJsonObject() && field.getValue().isJsonObject()) merge(old.getAsJsonObject(), field.getValue().getAsJsonObject());
            else into.add(field.getKey(), field.getValue().deepCopy());
        }
    }

    private String base() {
        String url = server.url();
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    private static String deviceId(PlatformServer.Code code) {
        return UUID.nameUUIDFromBytes(code.code.getBytes()).toString();
    }

    private static String tenantId(PlatformServer.Code code) {
        return UUID.nameUUIDFromBytes(("tenant" + code.tenantType).getBytes()).toString();
    }

    private static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String param(Context ctx, String name, String otherwise) {
        String value = ctx.queryParam(name);
        return value == null ? otherwise : value;
    }

    private static void cors(Context ctx) {
        ctx.header("Access-Control-Allow-Origin", "*");
    }

    private static String contentType(String path) {
        String lower = path.toLowerCase();
        if (lower.endsWith(".json")) return "application/json";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".gif")) return "image/gif";
        if (lower.endsWith(".svg")) return "image/svg+xml";
        if (lower.endsWith(".mp4")) return "video/mp4";
        if (lower.endsWith(".webm")) return "video/webm";
        if (lower.endsWith(".ttf")) return "font/ttf";
        if (lower.endsWith(".woff")) return "font/woff";
        if (lower.endsWith(".woff2")) return "font/woff2";
        return "application/octet-stream";
    }

    private static String md5(byte[] bytes) throws NoSuchAlgorithmException {
        StringBuilder hash = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hash.append(String.format("%02x", b));
        return hash.toString();
    }
}
