package stubs.platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.javalin.Javalin;
import io.javalin.websocket.WsContext;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the platform's SignalR device hub (not part of the project). It serves the ASP.NET Core SignalR JSON
 * hub protocol over a WebSocket at /hubs/device, as the client connects with negotiation skipped:
 * GET /api/signalr/version answers environment 1 (.NET Core) with that hub's address. A display connects with its
 * bearer token; the handshake ({"protocol":"json","version":1}) is answered with {}, and every record ends with
 * the record separator 0x1E. The hub sends pings (type 6) every 10 s so the client's server timeout does not close
 * the connection.
 *
 * Administrator routes: POST /admin/signalr/print-badge?code=C&visitorId=V&amount=N sends the display
 * VisitorRegistrationAction("PrintBadge", commandId, visitorId, amount) and answers the command id (the display
 * marks it processed at /api/device-commands/{id}/mark-processed); POST /admin/signalr/action?code=C sends the
 * JSON array in the body as the arguments of VisitorRegistrationAction. Both answer 404 when the display is not
 * connected.
 */
public class SignalRHub {
    private static final char RECORD_SEPARATOR = '\u001e';

    private final PlatformServer platform;
    /** display code -> its open hub connection (after the handshake) */
    private final Map<String, WsContext> connections = new LinkedHashMap<>();
    private final ScheduledExecutorService pings = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "signalr-hub-ping");
        thread.setDaemon(true);
        return thread;
    });

    public SignalRHub(PlatformServer platform) {
        this.platform = platform;
    }

    public void register(Javalin app) {
        app.get("/api/signalr/version", ctx -> {
            if (platform.authorized(ctx) == null) return;
            JsonObject config = new JsonObject();
            config.addProperty("environment", 1);
            config.addProperty("connectionUri", platform.url() + "hubs/device");
            JsonObject body = new JsonObject();
            body.add("data", config);
            PlatformServer.json(ctx, body);
        });
        app.ws("/hubs/device", ws -> {
            ws.onConnect(ctx -> {
                String header = ctx.header("Authorization");
                String token = header != null && header.startsWith("Bearer ") ? header.substring(7) : ctx.queryParam("access_token");
                String code;
                synchronized (platform) {
                    code = token == null ? null : platform.accessTokens.get(token);
                }
                if (code == null) {
                    ctx.closeSession(4401, "unauthorized");
                    return;
                }
                ctx.attribute("code", code);
            });
            // the client sends its records as binary frames of UTF-8 text
            ws.onBinaryMessage(ctx -> received(ctx, new String(ctx.data(), ctx.offset(), ctx.length(), StandardCharsets.UTF_8)));
            ws.onMessage(ctx -> received(ctx, ctx.message()));
            ws.onClose(ctx -> {
                synchronized (this) {
                    connections.values().remove(ctx);
                }
            });
        });
        pings.scheduleAtFixedRate(this::ping, 10, 10, TimeUnit.SECONDS);

        app.post("/admin/signalr/print-badge", ctx -> {
            String commandId = UUID.randomUUID().toString();
            JsonArray arguments = new JsonArray();
            arguments.add("PrintBadge");
            arguments.add(commandId);
            arguments.add(ctx.queryParam("visitorId"));
            arguments.add(Integer.parseInt(ctx.queryParam("amount") == null ? "1" : ctx.queryParam("amount")));
            if (send(ctx.queryParam("code"), arguments)) PlatformServer.json(ctx, commandId);
            else ctx.status(404).result("display not connected");
        });
        app.post("/admin/signalr/action", ctx -> {
            JsonArray arguments = JsonParser.parseString(ctx.body()).getAsJsonArray();
            if (send(ctx.queryParam("code"), arguments)) PlatformServer.json(ctx, arguments);
            else ctx.status(404).result("display not connected");
        });
    }

    /** Handles the records of a message: the handshake and the close message (pings and completions need no answer). */
    private void received(WsContext ctx, String text) {
        String code = ctx.attribute("code");
        for (String record : text.split(String.valueOf(RECORD_SEPARATOR))) {
            if (record.isBlank()) continue;
            JsonObject message = JsonParser.parseString(record).getAsJsonObject();
            if (message.has("protocol")) {
                // the handshake
                ctx.send("{}" + RECORD_SEPARATOR);
                synchronized (this) {
                    connections.put(code, ctx);
                }
                platform.receive("signalrConnected", code);
            } else if (message.has("type") && message.get("type").getAsInt() == 7) {
                ctx.closeSession();
            }
        }
    }

    /** Whether the display with this code is connected to the hub. */
    public synchronized boolean connected(String code) {
        return connections.containsKey(code);
    }

    /** Invokes VisitorRegistrationAction(arguments...) on the display's connection. */
    private boolean send(String code, JsonArray arguments) {
        WsContext connection;
        synchronized (this) {
            connection = code == null ? null : connections.get(code);
        }
        if (connection == null) return false;
        JsonObject invocation = new JsonObject();
        invocation.addProperty("type", 1);
        invocation.addProperty("target", "VisitorRegistrationAction");
        // the hub method has eight parameters: the arguments are padded with nulls, as the client binds exactly eight
        JsonArray padded = arguments.deepCopy();
        while (padded.size() < 8) padded.add(JsonNull.INSTANCE);
        invocation.add("arguments", padded);
        connection.send(invocation.toString() + RECORD_SEPARATOR);
        platform.receive("signalrSent", code + " " + arguments);
        return true;
    }

    private synchronized void ping() {
        for (WsContext connection : connections.values()) {
            try {
                connection.send("{\"type\":6}" + RECORD_SEPARATOR);
            } catch (RuntimeException ignored) {
                // a connection that is closing; onClose removes it
            }
        }
    }
}
