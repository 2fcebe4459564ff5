package stubs.badgeprint;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import io.javalin.Javalin;
import io.javalin.http.Context;
import io.javalin.http.UnauthorizedResponse;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A plain stand-in for the badge print service (the service on the local network that prints visitor badges
 * for the kiosk; it is not rebuilt here). It serves, on loopback, the routes the app calls
 * (IApiDefinitionBadgePrintServicePrinters) and keeps its state in memory:
 *
 * <pre>
 * GET  /api/configuration                        {Version, PostVisitorDetails} from its settings
 * POST /api/visitors/announce                    records the visitor; {PrintBadge} from its settings
 * GET  /api/printers[?printerName=]              {PrinterFound, Printers: [{Name}]} from its printers
 * POST /api/printers/print?printerName=&count=   body: the badge PDF; stored as a file in the output folder
 * </pre>
 * Every request needs the API key in the header X-Api-Key (401 otherwise). A print for a printer it does not
 * have is answered 404, a print without printer name, with a bad count or without a PDF 400, each with the
 * reason as plain text. Nothing is put on paper: each printed badge is written to the output folder as
 * {@code <time>-<n>-<printer>.pdf}, next to a {@code .txt} file with the printer, the count and the size, and
 * is kept in the list of print jobs.
 *
 * Start: java stubs.badgeprint.BadgePrintService [--port 4010] [--api-key KEY] [--printers "A,B"]
 * [--output DIR] [--version 1] [--post-visitor-details true] [--print-badge true];
 * from a test: new BadgePrintService("key", List.of("Badge printer"), dir).start(0) ... jobs() ... stop().
 */
public class BadgePrintService {
    public static final String API_KEY_HEADER = "X-Api-Key";

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final DateTimeFormatter FILE_TIME = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS");

    /** One badge the service was asked to print. */
    public static class PrintJob {
        public final int number;
        public final String printerName;
        public final int count;
        public final File file;
        public final int size;
        public final String printedAt;

        PrintJob(int number, String printerName, int count, File file, int size, String printedAt) {
            this.number = number;
            this.printerName = printerName;
            this.count = count;
            this.file = file;
            this.size = size;
            this.printedAt = printedAt;
        }
    }

    private final String apiKey;
    private final List<String> printers;
    private final File output;
    /** configuration answered to the app: with Version 1 and PostVisitorDetails it announces visitors */
    private int version = 1;
    private boolean postVisitorDetails = true;
    /** the answer to an announced visitor: whether the app prints the badge */
    private boolean printBadge = true;

    private final List<PrintJob> jobs = new ArrayList<>();
    private final List<JsonObject> visitors = new ArrayList<>();

    private Javalin app;
    private String url;

    public BadgePrintService(String apiKey, List<String> printers, File output) {
        this.apiKey = apiKey;
        this.printers = new ArrayList<>(printers);
        this.output = output;
    }

    public static void main(String[] args) {
        int port = 4010;
        String apiKey = "badge-print-key";
        List<String> printers = List.of("Badge printer");
        File output = new File("target/badge-printed");
        int version = 1;
        boolean postVisitorDetails = true, printBadge = true;
        for (int i = 0; i < args.length; i += 2) {
            if (i + 1 == args.length) usage();
            String value = args[i + 1];
            switch (args[i]) {
                case "--port": port = Integer.parseInt(value); break;
                case "--api-key": apiKey = value; break;
                case "--printers": printers = Arrays.asList(value.split(",")); break;
                case "--output": output = new File(value); break;
                case "--version": version = Integer.parseInt(value); break;
                case "--post-visitor-details": postVisitorDetails = Boolean.parseBoolean(value); break;
                case "--print-badge": printBadge = Boolean.parseBoolean(value); break;
                default: usage();
            }
        }
        BadgePrintService service = new BadgePrintService(apiKey, printers, output)
                .configuration(version, postVisitorDetails).printBadge(printBadge).start(port);
        System.out.println("badge print service stand-in on " + service.url() + ", printers " + service.printers
                + ", badges go to " + service.output.getAbsolutePath());
        Runtime.getRuntime().addShutdownHook(new Thread(service::stop));
    }

    private static void usage() {
        System.err.println("usage: BadgePrintService [--port 4010] [--api-key KEY] [--printers A,B] [--output DIR] "
                + "[--version 1] [--post-visitor-details true|false] [--print-badge true|false]");
        System.exit(2);
    }

    /** What GET /api/configuration answers. */
    public synchronized BadgePrintService configuration(int version, boolean postVisitorDetails) {
        this.version = version;
        this.postVisitorDetails = postVisitorDetails;
        return this;
    }

    /** What an announced visitor gets as PrintBadge. */
    public synchronized BadgePrintService printBadge(boolean printBadge) {
        this.printBadge = printBadge;
        return this;
    }

    /** Starts on 127.0.0.1 at the port (0: a free one). */
    public synchronized BadgePrintService start(int port) {
        app = Javalin.create(config -> {
            config.showJavalinBanner = false;
            // a badge PDF with its fonts and pictures may be larger than Javalin's default of 1 MB
            config.maxRequestSize = 64L * 1024 * 1024;
        });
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

    public int port() {
        return app.port();
    }

    public File output() {
        return output;
    }

    public synchronized List<PrintJob> jobs() {
        return new ArrayList<>(jobs);
    }

    public synchronized List<JsonObject> visitors() {
        return new ArrayList<>(visitors);
    }

    private void routes(Javalin app) {
        app.before("/api/*", ctx -> {
            if (!apiKey.equals(ctx.header(API_KEY_HEADER))) {
                System.out.println("badge print service: " + ctx.method() + " " + ctx.path() + " refused, wrong API key");
                throw new UnauthorizedResponse("wrong API key");
            }
        });

        app.get("/api/configuration", ctx -> {
            Map<String, Object> configuration = new LinkedHashMap<>();
            synchronized (this) {
                configuration.put("Version", version);
                configuration.put("PostVisitorDetails", postVisitorDetails);
            }
            json(ctx, configuration);
        });

        app.post("/api/visitors/announce", ctx -> {
            JsonObject visitor;
            try {
                JsonElement body = JsonParser.parseString(ctx.body());
                if (!body.isJsonObject()) {
                    ctx.status(400).result("the visitor is not a JSON object");
                    return;
                }
                visitor = body.getAsJsonObject();
            } catch (JsonSyntaxException e) {
                ctx.status(400).result("the visitor is not JSON: " + e.getMessage());
                return;
            }
            Map<String, Object> result = new LinkedHashMap<>();
            synchronized (this) {
                visitors.add(visitor);
                result.put("PrintBadge", printBadge);
            }
            System.out.println("badge print service: visitor announced: " + text(visitor, "Name") + " (" + text(visitor, "Id") + ")");
            json(ctx, result);
        });

        app.get("/api/printers", ctx -> {
            String printerName = ctx.queryParam("printerName");
            List<Map<String, Object>> list = new ArrayList<>();
            for (String name : printers) {
                Map<String, Object> printer = new LinkedHashMap<>();
                printer.put("Name", name);
                list.add(printer);
            }
            Map<String, Object> result = new LinkedHashMap<>();
            // without a name: whether the service has any printer
            result.put("PrinterFound", printerName == null ? !printers.isEmpty() : printers.contains(printerName));
            result.put("Printers", list);
            json(ctx, result);
        });

        app.post("/api/printers/print", this::print);
    }

    private void print(Context ctx) {
        String printerName = ctx.queryParam("printerName");
        if (printerName == null || printerName.isEmpty()) {
            ctx.status(400).result("No printer name given");
            return;
        }
        if (!printers.contains(printerName)) {
            ctx.status(404).result("Printer '" + printerName + "' not found");
            return;
        }
        int count;
        try {
            count = ctx.queryParam("count") == null ? 1 : Integer.parseInt(ctx.queryParam("count"));
        } catch (NumberFormatException e) {
            ctx.status(400).result("Count '" + ctx.queryParam("count") + "' is not a number");
            return;
        }
        if (count < 1) {
            ctx.status(400).result("Count must be 1 or more, was " + count);
            return;
        }
        byte[] pdf = ctx.bodyAsBytes();
        if (pdf.length < 5 || !new String(pdf, 0, 5, StandardCharsets.ISO_8859_1).equals("%PDF-")) {
            ctx.status(400).result("The document is not a PDF");
            return;
        }
        PrintJob job;
        try {
            job = store(printerName, count, pdf);
        } catch (IOException e) {
            ctx.status(500).result("Could not print: " + e);
            return;
        }
        System.out.println("badge print service: printed " + job.file + " on " + printerName + ", " + count + "x");
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("Number", job.number);
        result.put("PrinterName", job.printerName);
        result.put("Count", job.count);
        result.put("PrintedAt", job.printedAt);
        json(ctx, result);
    }

    /** Writes the badge and its job description to the output folder and keeps the job. */
    private synchronized PrintJob store(String printerName, int count, byte[] pdf) throws IOException {
        OffsetDateTime now = OffsetDateTime.now(ZoneOffset.UTC);
        int number = jobs.size() + 1;
        String stem = FILE_TIME.format(now) + "-" + number + "-" + printerName.replaceAll("[^A-Za-z0-9._-]", "_");
        Files.createDirectories(output.toPath());
        File file = new File(output, stem + ".pdf");
        Files.write(file.toPath(), pdf);
        String printedAt = now.withNano(0).toString();
        Files.write(new File(output, stem + ".txt").toPath(), ("printer: " + printerName + "\ncount: " + count
                + "\nsize: " + pdf.length + "\nprinted at: " + printedAt + "\n").getBytes(StandardCharsets.UTF_8));
        PrintJob job = new PrintJob(number, printerName, count, file, pdf.length, printedAt);
        jobs.add(job);
        return job;
    }

    private static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static void json(Context ctx, Object body) {
        ctx.contentType("application/json").result(GSON.toJson(body));
    }
}
