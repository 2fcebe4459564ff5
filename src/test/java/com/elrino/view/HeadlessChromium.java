package com.elrino.view;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * A page in headless Chromium (the Debian package chromium; build/install-tools.sh installs it), as the
 * display's WebView shows it: a fresh profile each time, no network use of its own. The test reads the page
 * through Chromium's DevTools protocol (Runtime.evaluate on the page's WebSocket; the port Chromium picked is
 * in the profile's DevToolsActivePort). Chromium's output goes to target/chromium.log.
 */
class HeadlessChromium implements AutoCloseable {
    private final File profile;
    private final Process process;
    private final Thread stopOnExit;
    private final OkHttpClient client = new OkHttpClient();
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<Integer, CompletableFuture<JsonObject>> answers = new ConcurrentHashMap<>();
    private WebSocket page;

    HeadlessChromium(String url) throws Exception {
        profile = Files.createTempDirectory("chromium-profile").toFile();
        process = new ProcessBuilder(System.getProperty("chromium", "/usr/bin/chromium"), "--headless", "--no-sandbox",
                "--disable-gpu", "--disable-quic", "--no-first-run", "--disable-background-networking",
                "--disable-component-update", "--disable-sync", "--window-size=1920,1080",
                "--user-data-dir=" + profile, "--remote-debugging-port=0", url)
                .redirectErrorStream(true).redirectOutput(new File("target/chromium.log")).start();
        stopOnExit = new Thread(process::destroy);
        Runtime.getRuntime().addShutdownHook(stopOnExit); // the app ends the VM on an uncaught exception
    }

    /** The value of a JavaScript expression in the page (a promise's value once it settles), as JSON. */
    JsonElement evaluate(String expression) throws Exception {
        if (page == null) page = connect();
        int id = ids.incrementAndGet();
        CompletableFuture<JsonObject> answer = new CompletableFuture<>();
        answers.put(id, answer);
        JsonObject params = new JsonObject();
        params.addProperty("expression", expression);
        params.addProperty("returnByValue", true);
        params.addProperty("awaitPromise", true);
        JsonObject call = new JsonObject();
        call.addProperty("id", id);
        call.addProperty("method", "Runtime.evaluate");
        call.add("params", params);
        page.send(call.toString());
        JsonObject result = answer.get(20, TimeUnit.SECONDS).getAsJsonObject("result");
        if (result.has("exceptionDetails")) throw new AssertionError(expression + ": " + result.get("exceptionDetails"));
        JsonObject value = result.getAsJsonObject("result");
        return value.has("value") ? value.get("value") : null;
    }

    /** The DevTools WebSocket of the page Chromium opened. */
    private WebSocket connect() throws Exception {
        File portFile = new File(profile, "DevToolsActivePort");
        for (int i = 0; i < 300 && !portFile.exists(); i++) {
            if (!process.isAlive()) throw new IllegalStateException("chromium ended, see target/chromium.log");
            Thread.sleep(100);
        }
        String port = Files.readAllLines(portFile.toPath(), StandardCharsets.UTF_8).get(0).trim();
        String target = null;
        for (int i = 0; i < 100 && target == null; i++) {
            try (Response list = client.newCall(new Request.Builder().url("http://127.0.0.1:" + port + "/json/list").build()).execute()) {
                for (JsonElement item : JsonParser.parseString(list.body().string()).getAsJsonArray()) {
                    if (item.getAsJsonObject().get("type").getAsString().equals("page")) {
                        target = item.getAsJsonObject().get("webSocketDebuggerUrl").getAsString();
                        break;
                    }
                }
            }
            if (target == null) Thread.sleep(100);
        }
        if (target == null) throw new IllegalStateException("chromium opened no page");
        return client.newWebSocket(new Request.Builder().url(target).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket socket, String text) {
                JsonObject message = JsonParser.parseString(text).getAsJsonObject();
                if (message.has("id")) {
                    CompletableFuture<JsonObject> answer = answers.remove(message.get("id").getAsInt());
                    if (answer != null) answer.complete(message);
                }
            }

            @Override
            public void onFailure(WebSocket socket, Throwable error, Response response) {
                answers.values().forEach(answer -> answer.completeExceptionally(error));
            }
        });
    }

    @Override
    public void close() throws Exception {
        Runtime.getRuntime().removeShutdownHook(stopOnExit);
        if (page != null) page.close(1000, null);
        client.dispatcher().executorService().shutdown();
        List<ProcessHandle> children = process.descendants().toList();
        process.destroy();
        if (!process.waitFor(10, TimeUnit.SECONDS)) process.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
        children.stream().filter(ProcessHandle::isAlive).forEach(ProcessHandle::destroyForcibly);
        try (var files = Files.walk(profile.toPath())) {
            files.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
    }
}
