package stubs.platform;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import io.javalin.Javalin;
import io.javalin.http.Context;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A plain stand-in for the platform server (the server that activates and commands the displays; it is not
 * rebuilt here). It serves the platform endpoints the app calls on a local port and keeps its state in
 * memory: the activation codes it hands out, which become activated when its administrator route is called
 * (standing in for a person entering the code in the portal) with the tenant type and profile given there;
 * the tokens it issued; and what the displays send it. Answers are computed from that state and the request.
 *
 * Administrator routes: POST /admin/activate?code=C&tenantType=1|2&profile=N (a JSON body, if any, is merged
 * into the heartbeat answers of that display), POST /admin/heartbeat?code=C (JSON body merged likewise),
 * POST /admin/users (JSON array of users the host search finds), POST /admin/pre-registrations (JSON array),
 * POST /admin/application-update?code=C&name=N&versionCode=V (body: the APK), GET /admin/state.
 *
 * Started with --view (viewPlatform()) it is a View tenant's own platform: GET /api/entry/available answers 404 with
 * X-TenantType: 2, so a display asks it for a View code (DeviceActivationCode/Generate) and a View token.
 */
public class PlatformServer {
    private static final String VALID_TILL_HEADER = "OwinContextDisplayActivationCodeValidTill";
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    /** The printer enums by number, as the printer settings send them by name. */
    private static final Map<String, List<String>> PRINTER_ENUMS = Map.of(
            "HardwarePrinterType", List.of("NotDefined", "Brother_QL820NWB_Network", "Brother_QL820NWB_Bluetooth"),
            "BrotherQL820NWBLabel", List.of("DK_N55224", "DK_22251", "DK_44205", "DK_11234"),
            "BrotherQL820NWBOrientation", List.of("Landscape", "Portrait"));

    /** An activation code and what the administrator gave it. */
    static class Code {
        String code;
        String validTill;
        boolean activated;
        int tenantType;
        int profile;
        int deviceId;
        boolean deactivated;
        /** fields the administrator set for this display's heartbeat answers */
        JsonObject heartbeat = new JsonObject();
        /** whether the heartbeat answer changed since the display last got it */
        boolean changed = true;
    }

    final Map<String, Code> codes = new LinkedHashMap<>();
    /** access token -> the code of the display it was issued to */
    final Map<String, String> accessTokens = new LinkedHashMap<>();
    /** refresh token -> the code of the display it was issued to */
    final Map<String, String> refreshTokens = new LinkedHashMap<>();
    /** what the displays sent, by kind (heartbeat, sensors, visitors, ...) */
    final Map<String, List<Object>> received = new LinkedHashMap<>();
    final List<JsonObject> users = new ArrayList<>();
    final List<JsonObject> visitors = new ArrayList<>();
    final List<JsonObject> preRegistrations = new ArrayList<>();
    /** media id -> bytes (uploaded photos, application updates) */
    final Map<String, byte[]> media = new LinkedHashMap<>();

    private final SecureRandom random = new SecureRandom();
    private Javalin app;
    private String url;
    /** whether this server is a View tenant's own platform rather than the tenant-neutral entry */
    private volatile boolean viewPlatform;

    /** PlatformServer [port] [--view]: --view starts it as a View tenant's own platform. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        PlatformServer server = new PlatformServer();
        if (List.of(args).contains("--view")) server.viewPlatform();
        server.start(port);
    }

    /** Answers as a View tenant's own platform: no entry API here, so the displays take the View activation. */
    public PlatformServer viewPlatform() {
        viewPlatform = true;
        return this;
    }

    public synchronized PlatformServer start(int port) {
        app = Javalin.create(config -> config.showJavalinBanner = false);
        routes(app);
        app.start("127.0.0.1", port);
        url = "http://127.0.0.1:" + app.port() + "/";
        return this;
    }

    public void stop() {
        app.stop();
    }

    public String url() {
        return url;
    }

    /** Whether this server handed out the given activation code. */
    public synchronized boolean hasCode(String code) {
        return codes.containsKey(code);
    }

    private void routes(Javalin app) {
        // entry: the tenant-neutral entry the app asks first; a View tenant's own platform is not one, and says whose it is
        app.get("/api/entry/available", ctx -> {
            if (viewPlatform) ctx.status(404).header("X-TenantType", "2");
            else ctx.status(200);
        });
        app.get("/api/devices/activation-code", ctx -> {
            Code code = newCode();
            ctx.header(VALID_TILL_HEADER, code.validTill);
            json(ctx, code.code);
        });
        app.get("/api/v1.0/DeviceActivationCode/Generate", ctx -> {
            Code code = newCode();
            ctx.header(VALID_TILL_HEADER, code.validTill);
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("id", UUID.nameUUIDFromBytes(code.code.getBytes()).toString());
            body.put("code", code.code);
            body.put("validTill", code.validTill);
            json(ctx, body);
        });
        app.post("/connect/token", this::token);
        app.post("/token", this::token);
        app.post("/api/token", this::token);

        app.get("/api/devices/activation-code/{code}", ctx -> {
            Code code = codes.get(ctx.pathParam("code"));
            if (code == null) {
                ctx.status(412);
            } else if (!code.activated) {
                ctx.status(400).header(VALID_TILL_HEADER, code.validTill);
            } else {
                Map<String, Object> tenant = new LinkedHashMap<>();
                tenant.put("Id", UUID.nameUUIDFromBytes(("tenant" + code.tenantType).getBytes()).toString());
                tenant.put("Name", code.tenantType == 2 ? "View tenant" : "MeetWorkVisit tenant");
                tenant.put("Type", code.tenantType);
                tenant.put("UrlApi", url);
                tenant.put("UrlPortal", url);
                json(ctx, tenant);
            }
        });

        // MeetWorkVisit device API
        app.get("/api/devices/web-app-url", ctx -> {
            Code code = device(ctx);
            if (code != null) json(ctx, url + "webapp/?device=" + code.deviceId);
        });
        app.get("/webapp/", ctx -> ctx.html("<html><body><h1>Web app</h1><p>device "
                + ctx.queryParam("device") + "</p></body></html>"));
        app.post("/api/devices/heartbeat", ctx -> {
            Code code = device(ctx);
            if (code == null) return;
            JsonObject sent = JsonParser.parseString(ctx.body()).getAsJsonObject();
            receive("heartbeat", sent);
            synchronized (this) {
                boolean full = !sent.has("FullRefresh") || sent.get("FullRefresh").getAsBoolean();
                if (!full && !code.changed) {
                    ctx.status(304);
                    return;
                }
                boolean changed = code.changed;
                code.changed = false;
                json(ctx, heartbeatResult(code, changed));
            }
        });
        app.get("/api/devices/activation-code-nested", ctx -> {
            if (device(ctx) != null) json(ctx, newCode().code);
        });
        app.post("/api/devices/{id}/deactivate", ctx -> {
            Code code = device(ctx);
            if (code == null) return;
            synchronized (this) {
                code.deactivated = true;
                accessTokens.values().removeIf(code.code::equals);
                refreshTokens.values().removeIf(code.code::equals);
            }
            json(ctx, "deactivated");
        });
        app.put("/api/devices/visitor-configuration-printer", ctx -> {
            Code code = device(ctx);
            if (code == null) return;
            JsonObject printer = JsonParser.parseString(ctx.body()).getAsJsonObject();
            receive("visitorConfigurationPrinter", printer);
            // the heartbeat answers it under its own names: no "Type" prefix, the printer type as HardwarePrinterType,
            // and the enums the app sends by name as their numbers
            JsonObject stored = new JsonObject();
            for (Map.Entry<String, JsonElement> field : printer.entrySet()) {
                String name = field.getKey().equals("TypeHardwarePrinter") ? "HardwarePrinterType" : field.getKey().replaceFirst("^Type", "");
                List<String> names = PRINTER_ENUMS.get(name);
                JsonElement value = field.getValue();
                if (names != null && value.isJsonPrimitive()) value = new JsonPrimitive(names.indexOf(value.getAsString()));
                stored.add(name, value);
            }
            synchronized (this) {
                code.heartbeat.add("VisitorConfigurationPrinter", stored);
                code.changed = true;
            }
            ctx.status(200);
        });
        app.post("/api/sensors/ingest-rf-data", ctx -> {
            if (device(ctx) == null) return;
            receive("sensors", JsonParser.parseString(ctx.body()));
            ctx.status(201);
        });

        // visitor registration
        app.get("/api/visitors/qr-code/{id}", ctx -> {
            Code code = device(ctx);
            if (code != null) found(ctx, visitorView(code, first(visitors, "QrCodeId", ctx.pathParam("id"))));
        });
        app.get("/api/visitor-pre-registrations/qr-code/{id}", ctx -> {
            Code code = device(ctx); // answered in the shape of a visitor, as the app reads it
            if (code != null) found(ctx, visitorView(code, first(preRegistrations, "QrCodeId", ctx.pathParam("id"))));
        });
        app.get("/api/visitors/find", ctx -> {
            Code code = device(ctx);
            if (code == null) return;
            String query = param(ctx, "query", "").toLowerCase();
            List<JsonObject> matches = new ArrayList<>();
            synchronized (this) {
                for (JsonObject visitor : visitors) {
                    if (text(visitor, "Name").toLowerCase().contains(query) && text(visitor, "SignedOutAt").isEmpty()) matches.add(visitorView(code, visitor));
                }
            }
            json(ctx, matches);
        });
        app.get("/api/visitors/{id}/printing", ctx -> {
            Code code = device(ctx);
            if (code != null) found(ctx, visitorView(code, first(visitors, "Id", ctx.pathParam("id"))));
        });
        app.post("/api/visitors", ctx -> {
            if (device(ctx) == null) return;
            JsonObject visitor = JsonParser.parseString(ctx.body()).getAsJsonObject();
            synchronized (this) {
                if (text(visitor, "Id").isEmpty()) visitor.addProperty("Id", UUID.randomUUID().toString());
                if (text(visitor, "QrCodeId").isEmpty()) visitor.addProperty("QrCodeId", UUID.randomUUID().toString().replace("-", ""));
                if (!visitor.has("Name")) visitor.addProperty("Name", fieldValue(visitor, 1));
                if (visitor.has("SignInDirectly") && visitor.get("SignInDirectly").getAsBoolean()) visitor.addProperty("SignedInAt", OffsetDateTime.now(ZoneOffset.UTC).withNano(0).toString());
                visitors.add(visitor);
            }
            ctx.status(201);
            json(ctx, visitor);
        });
        app.post("/api/visitors/{id}/sign-in", ctx -> signInOrOut(ctx, "SignedInAt"));
        app.post("/api/visitors/{id}/sign-out", ctx -> signInOrOut(ctx, "SignedOutAt"));
        app.post("/api/users/find-v2", ctx -> {
            if (device(ctx) == null) return;
            JsonObject input = JsonParser.parseString(ctx.body()).getAsJsonObject();
            String query = text(input, "Query").toLowerCase();
            List<JsonObject> matches = new ArrayList<>();
            synchronized (this) {
                for (JsonObject user : users) {
                    if (text(user, "name").toLowerCase().contains(query) || text(user, "emailAddress").toLowerCase().contains(query)) matches.add(user);
                }
            }
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("data", matches);
            json(ctx, body);
        });
        app.get("/api/spaces/attendee-booking-host", ctx -> {
            if (device(ctx) == null) return;
            JsonObject user = first(users, "emailAddress", ctx.queryParam("emailAddress"));
            if (user == null) {
                ctx.status(404);
                return;
            }
            Map<String, Object> host = new LinkedHashMap<>();
            host.put("Id", text(user, "id"));
            host.put("OldId", user.has("oldId") ? user.get("oldId") : null);
            host.put("Name", text(user, "name"));
            host.put("EmailAddress", text(user, "emailAddress"));
            json(ctx, host);
        });
        app.post("/api/media-items/upload", ctx -> {
            if (device(ctx) == null) return;
            byte[] bytes = Base64.getMimeDecoder().decode(ctx.body().trim());
            String id = UUID.randomUUID().toString();
            synchronized (this) {
                media.put(id, bytes);
            }
            receive("media", id + " " + ctx.queryParam("fileName") + " " + bytes.length + " bytes");
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("Id", id);
            item.put("FileName", ctx.queryParam("fileName"));
            item.put("MimeType", ctx.queryParam("mimeType"));
            item.put("DownloadUrl", url + "media/" + id);
            item.put("SizeInBytes", bytes.length);
            json(ctx, item);
        });
        app.get("/media/{id}", ctx -> {
            byte[] bytes = media.get(ctx.pathParam("id"));
            if (bytes == null) ctx.status(404);
            else ctx.contentType("application/octet-stream").result(bytes);
        });
        app.post("/api/device-commands/{id}/mark-processed", ctx -> {
            if (device(ctx) == null) return;
            receive("commandsProcessed", ctx.pathParam("id"));
            ctx.status(200);
        });
        new SignalRHub(this).register(app);
        new ViewPlatformRoutes(this).register(app);

        // administrator
        app.post("/admin/activate", ctx -> {
            Code code = codes.get(ctx.queryParam("code"));
            if (code == null) {
                ctx.status(404).result("unknown code");
                return;
            }
            synchronized (this) {
                code.activated = true;
                code.tenantType = Integer.parseInt(param(ctx, "tenantType", "1"));
                code.profile = Integer.parseInt(param(ctx, "profile", "0"));
                code.deviceId = codes.size();
                merge(code, ctx.body());
            }
            json(ctx, code);
        });
        app.post("/admin/heartbeat", ctx -> {
            Code code = codes.get(ctx.queryParam("code"));
            if (code == null) {
                ctx.status(404).result("unknown code");
                return;
            }
            synchronized (this) {
                merge(code, ctx.body());
            }
            json(ctx, code);
        });
        app.post("/admin/users", ctx -> {
            synchronized (this) {
                for (JsonElement user : JsonParser.parseString(ctx.body()).getAsJsonArray()) users.add(user.getAsJsonObject());
            }
            json(ctx, users);
        });
        app.post("/admin/pre-registrations", ctx -> {
            synchronized (this) {
                for (JsonElement pre : JsonParser.parseString(ctx.body()).getAsJsonArray()) preRegistrations.add(pre.getAsJsonObject());
            }
            json(ctx, preRegistrations);
        });
        app.post("/admin/application-update", ctx -> {
            Code code = codes.get(ctx.queryParam("code"));
            if (code == null) {
                ctx.status(404).result("unknown code");
                return;
            }
            byte[] apk = ctx.bodyAsBytes();
            String id = UUID.randomUUID().toString();
            StringBuilder hash = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(apk)) hash.append(String.format("%02x", b));
            JsonObject update = new JsonObject();
            update.addProperty("Id", 1);
            update.addProperty("Name", param(ctx, "name", "update"));
            update.addProperty("Code", Integer.parseInt(param(ctx, "versionCode", "1521")));
            update.addProperty("NameWithCode", param(ctx, "name", "update") + " (" + param(ctx, "versionCode", "1521") + ")");
            update.addProperty("DownloadLocation", url + "media/" + id);
            update.addProperty("FileHash", hash.toString());
            synchronized (this) {
                media.put(id, apk);
                code.heartbeat.add("ApplicationVersionUpdate", update);
                code.changed = true;
            }
            json(ctx, update);
        });
        app.get("/admin/state", ctx -> {
            Map<String, Object> state = new LinkedHashMap<>();
            synchronized (this) {
                state.put("codes", codes.values());
                state.put("accessTokens", accessTokens);
                state.put("received", received);
                state.put("users", users);
                state.put("visitors", visitors);
                state.put("preRegistrations", preRegistrations);
            }
            json(ctx, state);
        });
    }

    /** Tokens for an activated code (grant_type=password) or for a refresh token (grant_type=refresh_token). */
    private void token(Context ctx) {
        String code;
        if ("refresh_token".equals(ctx.formParam("grant_type"))) {
            code = refreshTokens.get(ctx.formParam("refresh_token"));
            if (code == null) {
                ctx.status(400).header("OwinContextRefreshTokenRevoked", "true").result("invalid_grant");
                return;
            }
        } else {
            code = ctx.formParam("username");
            Code known = code == null ? null : codes.get(code);
            if (known == null) {
                ctx.status(412);
                return;
            }
            if (!known.activated) {
                ctx.status(400).header(VALID_TILL_HEADER, known.validTill);
                return;
            }
        }
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        synchronized (this) {
            accessTokens.put(access, code);
            refreshTokens.put(refresh, code);
        }
        Map<String, Object> token = new LinkedHashMap<>();
        token.put("access_token", access);
        token.put("refresh_token", refresh);
        token.put("expires_in", 3600);
        token.put("token_type", "Bearer");
        json(ctx, token);
    }

    /** The code of the display whose bearer token came with the request, or null (then 401). */
    String authorized(Context ctx) {
        String header = ctx.header("Authorization");
        String code = header != null && header.startsWith("Bearer ") ? accessTokens.get(header.substring(7)) : null;
        if (code == null) ctx.status(401);
        return code;
    }

    /** The activated display whose bearer token came with the request, or null (then 401). */
    private Code device(Context ctx) {
        String code = authorized(ctx);
        return code == null ? null : codes.get(code);
    }

    /** What a heartbeat of this display gets: its profile, with the content that profile needs. */
    private JsonObject heartbeatResult(Code code, boolean changed) {
        JsonObject result = new JsonObject();
        result.addProperty("Id", code.deviceId);
        result.addProperty("LocationId", 1);
        result.addProperty("LocationName", "Location");
        JsonObject profile = new JsonObject();
        profile.addProperty("Type", code.profile);
        profile.addProperty("Id", code.profile + 1);
        profile.addProperty("Name", "Profile " + code.profile);
        // the profile's defaults: volume 50, the screen on all day; a "Profile" object the administrator set is merged in
        profile.addProperty("DeviceVolumeLevel", 50);
        for (String day : new String[]{"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"}) {
            profile.addProperty("OnOffTimes" + day + "Mode", 1);
        }
        if (code.heartbeat.has("Profile") && code.heartbeat.get("Profile").isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : code.heartbeat.getAsJsonObject("Profile").entrySet()) profile.add(field.getKey(), field.getValue());
        }
        if (!(code.heartbeat.has("Profile") && code.heartbeat.get("Profile").isJsonNull())) result.add("Profile", profile); // "Profile": null: none assigned
        JsonObject content = new JsonObject();
        content.addProperty("Id", code.deviceId);
        content.addProperty("Name", "Display " + code.deviceId);
        switch (code.profile) {
            case 0: case 7: result.add("Space", content); break;
            case 1: result.add("WayFinder", content); break;
            case 4: content.addProperty("Id", UUID.nameUUIDFromBytes(code.code.getBytes()).toString()); result.add("MapViewer", content); break;
            case 6:
                content.addProperty("Id", UUID.nameUUIDFromBytes(code.code.getBytes()).toString());
                content.add("Types", new com.google.gson.JsonArray());
                result.add("VisitorConfiguration", content);
                break;
            default: break;
        }
        result.addProperty("Changed", changed);
        result.addProperty("NestedDataVersion", String.valueOf(received.getOrDefault("heartbeat", List.of()).size()));
        result.addProperty("NestedChanged", false);
        result.addProperty("ApplicationVersionUpdateMoment", 0);
        for (Map.Entry<String, JsonElement> field : code.heartbeat.entrySet()) {
            if (!field.getKey().equals("Profile")) result.add(field.getKey(), field.getValue());
        }
        return result;
    }

    /** A stored visitor as the displays read it: with its type (from the display's visitor configuration), host and photo. */
    private synchronized JsonObject visitorView(Code code, JsonObject visitor) {
        if (visitor == null) return null;
        JsonObject view = visitor.deepCopy();
        JsonElement configuration = code.heartbeat.get("VisitorConfiguration");
        if (configuration != null && configuration.isJsonObject() && configuration.getAsJsonObject().has("Types")) {
            for (JsonElement type : configuration.getAsJsonObject().getAsJsonArray("Types")) {
                if (text(type.getAsJsonObject(), "Id").equalsIgnoreCase(text(visitor, "TypeId"))) view.add("Type", type);
            }
        }
        JsonObject user = first(users, "oldId", text(visitor, "HostId"));
        if (user != null) {
            JsonObject host = new JsonObject();
            host.add("Id", user.get("oldId"));
            host.addProperty("NewId", text(user, "id"));
            host.addProperty("Name", text(user, "name"));
            host.addProperty("EmailAddress", text(user, "emailAddress"));
            view.add("Host", host);
        }
        String photoId = text(visitor, "PhotoId");
        if (media.containsKey(photoId)) {
            JsonObject photo = new JsonObject();
            photo.addProperty("Id", photoId);
            photo.addProperty("FileName", photoId + ".png");
            photo.addProperty("MimeType", "image/png");
            photo.addProperty("DownloadUrl", url + "media/" + photoId);
            photo.addProperty("SizeInBytes", media.get(photoId).length);
            view.add("Photo", photo);
        }
        return view;
    }

    private static void merge(Code code, String body) {
        if (body == null || body.isBlank()) return;
        for (Map.Entry<String, JsonElement> field : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
            code.heartbeat.add(field.getKey(), field.getValue());
        }
        code.changed = true;
    }

    private void signInOrOut(Context ctx, String field) {
        if (device(ctx) == null) return;
        JsonObject visitor = first(visitors, "Id", ctx.pathParam("id"));
        if (visitor == null) {
            ctx.status(404);
            return;
        }
        synchronized (this) {
            visitor.addProperty(field, OffsetDateTime.now(ZoneOffset.UTC).withNano(0).toString());
        }
        ctx.status(200);
    }

    private synchronized JsonObject first(List<JsonObject> list, String field, String value) {
        for (JsonObject item : list) if (value != null && value.equalsIgnoreCase(text(item, field))) return item;
        return null;
    }

    private static void found(Context ctx, JsonObject item) {
        if (item == null) ctx.status(404);
        else json(ctx, item);
    }

    private static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** A field value of a visitor as the kiosk sends it ({Values: [{Id, Type, Value}]}, type 1 = name), or "". */
    private static String fieldValue(JsonObject visitor, int type) {
        if (!visitor.has("Values") || !visitor.get("Values").isJsonArray()) return "";
        for (JsonElement value : visitor.getAsJsonArray("Values")) {
            JsonObject v = value.getAsJsonObject();
            if (v.has("Type") && v.get("Type").getAsInt() == type) return text(v, "Value");
        }
        return "";
    }

    synchronized void receive(String kind, Object what) {
        received.computeIfAbsent(kind, k -> new ArrayList<>()).add(what);
    }

    private synchronized Code newCode() {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder text = new StringBuilder();
        do {
            text.setLength(0);
            for (int i = 0; i < 6; i++) text.append(alphabet.charAt(random.nextInt(alphabet.length())));
        } while (codes.containsKey(text.toString()));
        Code code = new Code();
        code.code = text.toString();
        code.validTill = OffsetDateTime.now(ZoneOffset.UTC).plusDays(1).withNano(0).toString();
        codes.put(code.code, code);
        return code;
    }

    private static String param(Context ctx, String name, String otherwise) {
        String value = ctx.queryParam(name);
        return value == null ? otherwise : value;
    }

    static void json(Context ctx, Object body) {
        ctx.contentType("application/json").result(GSON.toJson(body));
    }
}
