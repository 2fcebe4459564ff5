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
 * Set to environment 0 (.NET Framework: POST /admin/signalr/environment?environment=0), the version answers 0 and the
 * display's classic client (protocol 1.3) comes to /signalr on the web API URL with its token as access_token:
 * GET /signalr/negotiate?connectionData=[{"name":"devicehub"}] answers a connection token and a keep-alive timeout
 * of 20 s, then the WebSocket at /signalr/connect?transport=webSockets&connectionToken=T gets the init message
 * {"C","S":1,"M":[]}, hub invocations {"C","M":[{"H":"DeviceHub","M":"VisitorRegistrationAction","A":[...]}]} and
 * a keep-alive {} every 10 s.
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
    /** classic connection token -> the code of the display that negotiated it */
    private final Map<String, String> connectionTokens = new LinkedHashMap<>();
    /** the environment the version answers: 1 (.NET Core) or 0 (.NET Framework, the classic protocol) */
    private volatile int environment = 1;
    private int messageId;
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
            config.addProperty("environment", environment);
            config.addProperty("connectionUri", environment == 0 ? platform.url() : platform.url() + "hubs/device");
            JsonObject body = new JsonObject();
            body.add("data", config);
            PlatformServer.json(ctx, body);
        });
        app.ws("/hubs/device", ws -> {
            ws.onConnect(ctx -> {
                String header = ctx.header("Authorization");
                String token = header != null && header.startsWith("Bearer ") ? header.substring(7) : ctx.queryParam("access_token");
                String code = display(token);
                if (code == null) {
                    ctx.closeSession(4401, "unauthorized");
                    return;
                }
                ctx.attribute("code", code);
            });
            // the client sends its records as binary frames of UTF-8 text
            ws.onBinaryMessage(ctx -> received(ctx, new String(ctx.data(), ctx.offset(), ctx.length(), StandardCharsets.UTF_8)));
            ws.onMessage(ctx -> received(ctx, ctx.message()));
            ws.onClose(this::closed);
        });
        app.get("/signalr/negotiate", ctx -> {
            String code = display(ctx.queryParam("access_token"));
            if (code == null) {
                ctx.status(401);
                return;
            }
            String connectionData = ctx.queryParam("connectionData");
            if (connectionData == null || !connectionData.toLowerCase().contains("\"devicehub\"")) {
                ctx.status(500).result("the hub could not be resolved: " + connectionData);
                return;
            }
            String connectionToken = UUID.randomUUID().toString();
            synchronized (this) {
                connectionTokens.put(connectionToken, code);
            }
            JsonObject negotiation = new JsonObject();
            negotiation.addProperty("Url", "/signalr");
            negotiation.addProperty("ConnectionToken", connectionToken);
            negotiation.addProperty("ConnectionId", UUID.randomUUID().toString());
            negotiation.addProperty("KeepAliveTimeout", 20.0);
            negotiation.addProperty("DisconnectTimeout", 30.0);
            negotiation.addProperty("TryWebSockets", true);
            negotiation.addProperty("ProtocolVersion", "1.3");
            PlatformServer.json(ctx, negotiation);
        });
        app.ws("/signalr/connect", ws -> {
            ws.onConnect(ctx -> {
                String code;
                synchronized (this) {
                    code = connectionTokens.get(ctx.queryParam("connectionToken"));
                }
                if (code == null || !code.equals(display(ctx.queryParam("access_token")))) {
                    ctx.closeSession(4401, "unauthorized");
                    return;
                }
                ctx.attribute("classic", true);
                ctx.send(classic(new JsonArray(), true));
                synchronized (this) {
                    connections.put(code, ctx);
                }
                platform.receive("signalrConnected", code);
            });
            ws.onClose(this::closed);
        });
        pings.scheduleAtFixedRate(this::ping, 10, 10, TimeUnit.SECONDS);

        app.post("/admin/signalr/environment", ctx -> {
            environment = Integer.parseInt(ctx.queryParam("environment"));
            PlatformServer.json(ctx, environment);
        });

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
        if (connection.attribute("classic") != null) {
            connection.send(classic(arguments, false));
            platform.receive("signalrSent", code + " " + arguments);
            return true;
        }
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

    /** A classic message: the init message (S:1, no invocations) or one VisitorRegistrationAction(arguments...). */
    private synchronized String classic(JsonArray arguments, boolean init) {
        JsonObject message = new JsonObject();
        message.addProperty("C", "d-" + ++messageId);
        if (init) message.addProperty("S", 1);
        JsonArray invocations = new JsonArray();
        if (!init) {
            JsonObject invocation = new JsonObject();
            invocation.addProperty("H", "DeviceHub");
            invocation.addProperty("M", "VisitorRegistrationAction");
            invocation.add("A", arguments);
            invocations.add(invocation);
        }
        message.add("M", invocations);
        return message.toString();
    }

    /** A display's connection closed: the hub no longer sends to it. */
    private synchronized void closed(WsContext connection) {
        connections.values().remove(connection);
    }

    /** The code of the display this access token was issued to, or null. */
    private String display(String accessToken) {
        synchronized (platform) {
            return accessToken == null ? null : platform.accessTokens.get(accessToken);
        }
    }

    private synchronized void ping() {
        for (WsContext connection : connections.values()) {
            try {
                connection.send(connection.attribute("classic") != null ? "{}" : "{\"type\":6}" + RECORD_SEPARATOR);
            } catch (RuntimeException ignored) {
                // a connection that is closing; onClose removes it
            }
        }
    }
}
