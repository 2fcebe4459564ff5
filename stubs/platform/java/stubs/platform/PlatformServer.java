package stubs.platform;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.javalin.Javalin;
import io.javalin.http.Context;

import java.security.SecureRandom;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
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
 * Administrator routes: POST /admin/activate?code=C&tenantType=1|2&profile=N, GET /admin/state.
 */
public class PlatformServer {
    private static final String VALID_TILL_HEADER = "OwinContextDisplayActivationCodeValidTill";
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** An activation code and what the administrator gave it. */
    static class Code {
        String code;
        String validTill;
        boolean activated;
        int tenantType;
        int profile;
        int deviceId;
    }

    final Map<String, Code> codes = new LinkedHashMap<>();
    /** access token -> the code of the display it was issued to */
    final Map<String, String> accessTokens = new LinkedHashMap<>();
    /** refresh token -> the code of the display it was issued to */
    final Map<String, String> refreshTokens = new LinkedHashMap<>();
    /** what the displays sent, by kind (heartbeat, sensors, visitors, ...) */
    final Map<String, List<Object>> received = new LinkedHashMap<>();

    private final SecureRandom random = new SecureRandom();
    private Javalin app;
    private String url;

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        new PlatformServer().start(port);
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

    private void routes(Javalin app) {
        // entry: this server is the tenant-neutral entry the app asks first
        app.get("/api/entry/available", ctx -> ctx.status(200));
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
                code.profile = Integer.parseInt(param(ctx, "profile", "1"));
                code.deviceId = codes.size();
            }
            json(ctx, code);
        });
        app.get("/admin/state", ctx -> {
            Map<String, Object> state = new LinkedHashMap<>();
            synchronized (this) {
                state.put("codes", codes.values());
                state.put("accessTokens", accessTokens);
                state.put("received", received);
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
                ctx.status(400).header("OwinContextRefreshTokenRevoked", "true");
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
