/*
 * Runs a small HTTP admin panel on port 8082 that renders HTML pages on the server with j2html and
 * serves image files from the app's assets. serve() routes each request by exact URI to a page
 * builder, and each builder shares defaultHead, defaultBody and buildResponse. The activation-code
 * page reads static fields set through setActivationCodeDetails. The RF pages read the sensor map,
 * log list and queue handed in through setRfData, plus a ten-slot list of sensor IDs that the /rf
 * form fills in. The /rf page embeds /rf-data, /rf-logs and /rf-queue in iframes, so those three
 * pages render a bare body without the logo.
 */
package com.elrino.brightbooking.display.special;

import android.util.Log;

import androidx.core.content.ContextCompat;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.application.MainApplication;
import com.elrino.brightbooking.display.common.SensorDataRaw;
import com.elrino.brightbooking.display.common.SensorOccupationStatus;

import fi.iki.elonen.NanoHTTPD;

import j2html.tags.ContainerTag;
import j2html.tags.EmptyTag;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static j2html.TagCreator.*;

/**
 * One shared instance serves every request, so fields such as rfIds keep their values from one
 * request to the next until the process ends.
 */
public class Webserver extends NanoHTTPD {

    public final static Integer PORT = 8082;

    private static Webserver _instance;

    /**
     * Creates the instance on first use and hands back that same object on every later call; the
     * constructor is private, so this is the only way to get one.
     */
    public static Webserver getInstance() {
        if (_instance == null)
            _instance = new Webserver();

        return _instance;
    }

    private Webserver() {
        super(PORT);
    }

    @Override
    public void start() {
        // Returns early while the server is already running, so calling start() repeatedly does
        // not try to bind the port a second time.
        if (super.isAlive())
            return;

        try {
            // The false argument starts the listener on a non-daemon thread. If binding fails, the
            // IOException is only printed, and the server stays stopped until start() is called
            // again.
            super.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        } catch (final IOException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void stop() {
        // Returns early when the server is not running, so stop() is harmless before start() or
        // after a failed start.
        if (!super.isAlive())
            return;

        super.stop();
    }

    /**
     * These three values are shared by every request and are written only through
     * setActivationCodeDetails. pageActivationCode reads them to decide which of its three views
     * to render.
     */
    static Boolean activationCodeActivated = false;

    static String activationCode = "";

    static String activationCodeValidTill = "";

    /**
     * Replaces all three activation values at once. Until this is first called, the page treats
     * the empty code as unknown.
     */
    public static void setActivationCodeDetails(Boolean activationCodeActivated, String activationCode, String activationCodeValidTill) {
        Webserver.activationCodeActivated = activationCodeActivated;
        Webserver.activationCode = activationCode;
        Webserver.activationCodeValidTill = activationCodeValidTill;
    }

    // RF

    List<String> rfIds = new ArrayList<>();

    /**
     * Maps a sensor ID, as typed into the /rf form, to its latest reading. pageRfData looks up
     * each filled slot of rfIds here.
     */
    HashMap<String, SensorDataRaw> rfData = new HashMap<>();

    /**
     * The same list object the caller passes to setRfData. pageRfLogs locks on this object while
     * it iterates, so writers that lock the same object cannot change it mid-render.
     */
    List<SensorDataRaw> rfDataLogs = new ArrayList<>();

    /**
     * The same list object the caller passes to setRfData. pageRfQueue locks on it in the same way
     * as the log list.
     */
    List<SensorDataRaw> rfDataQueue = new ArrayList<>();

    /**
     * Stores the caller's references rather than copies, so later changes the caller makes to
     * these collections show up on the next page render. Because the lists are swapped, pages lock
     * whichever list object is current when they run.
     */
    public void setRfData(HashMap<String, SensorDataRaw> rfData, List<SensorDataRaw> rfDataLogs, List<SensorDataRaw> rfDataQueue) {
        this.rfData = rfData;
        this.rfDataLogs = rfDataLogs;
        this.rfDataQueue = rfDataQueue;
    }

    /**
     * Fills the list with ten null slots the first time it runs and does nothing afterwards. Those
     * ten slots set the number of ID inputs on /rf and the number of rows on /rf-data.
     */
    public synchronized void initRfIds() {
        if (rfIds.size() == 0) {
            for (int i1 = 0; i1 < 10; i1++) {
                rfIds.add(null);
            }
        }
    }

    /**
     * Picks a page by exact URI match and logs each request under the "brightbooking-webserver"
     * tag. Any URI without a named route falls through to the asset lookup or a 404.
     */
    @Override
    public Response serve(IHTTPSession session) {
        Response response;

        String requestUri = session.getUri();
        Log.d("brightbooking-webserver", requestUri + " requested");

        switch (requestUri) {
            case "/":

                response = pageIndex(session);

                break;

            case "/activation-code":

                response = pageActivationCode(session);

                break;

            case "/rf":

                response = pageRf(session);

                break;

            case "/rf-data":

                response = pageRfData(session);

                break;

            case "/rf-logs":

                response = pageRfLogs(session);

                break;

            case "/rf-queue":

                response = pageRfQueue(session);

                break;

            default:

                if (requestUri.startsWith("/assets/")) {

                    // Strips the prefix, for example "/assets/logo.png" becomes "logo.png".
                    String assetUri = requestUri.substring("/assets/".length());
                    // Takes the text after the last dot as the extension, giving "png" for
                    // "logo.png". With no dot, lastIndexOf gives -1, so the whole name is used and
                    // matches no type.
                    String assetImgType = assetUri.substring(assetUri.lastIndexOf(".") + 1);

                    String responseMimeType = "";
                    switch (assetImgType) {
                        case "jpg":
                            responseMimeType = "image/jpeg";
                            break;

                        case "png":
                            responseMimeType = "image/png";
                            break;
                    }

                    // Only jpg and png get a MIME type. Every other extension stays at the empty
                    // string and ends up at the 404 below.
                    if (responseMimeType.length() > 0) {
                        try {
                            // Opens "webserver" plus the full URI, so "/assets/logo.png" reads the
                            // app asset "webserver/assets/logo.png" and streams it chunked. A
                            // missing file throws IOException, which is swallowed, so the request
                            // falls through to the 404 page.
                            InputStream inputStream = MainApplication.getInstanceContext().getAssets().open("webserver" + requestUri);
                            return newChunkedResponse(Response.Status.OK, responseMimeType, inputStream);
                        } catch (IOException ignored) {
                        }
                    }
                }

                // Reached for unknown routes, unsupported asset types and asset files that fail to
                // open; each case gets the same HTML 404 page.
                response = buildResponse(
                        Response.Status.NOT_FOUND,
                        defaultHead("404 - Not Found"),
                        body(h1().withText("404 - Not Found"))
                );

                break;
        }

        return response;
    }

    /**
     * Renders the complete html element to a string and sends it with a fixed length as text/html.
     * Each page builder goes through here.
     */
    public Response buildResponse(Response.IStatus status, ContainerTag head, ContainerTag body) {
        return newFixedLengthResponse(status, "text/html", html(head, body).render());
    }

    /**
     * Builds the head every page shares: a title with the given suffix, the favicon link, the
     * shared script and two stylesheets embedded inline by j2html's inline-file helpers, and a
     * style rule coloring td and span. That color is the platform's secondary_text_dark value; the
     * & 0x00ffffff mask drops the alpha byte so the hex string holds only the RGB part.
     */
    public ContainerTag defaultHead(String title) {
        return head(
                title("Acme - " + title),
                link()
                        .withHref("/assets/favicon.png")
                        .withRel("icon")
                        .withType("image/x-icon"),
                scriptWithInlineFile("/assets/webserver/script.js").withType("text/javascript"),
                styleWithInlineFile("/assets/webserver/normalize.css").withType("text/css"),
                styleWithInlineFile("/assets/webserver/style.css").withType("text/css"),
                style().withText("td, span { color: #" + Integer.toHexString(
                        ContextCompat.getColor(
                                MainApplication.getInstanceContext(),
                                android.R.color.secondary_text_dark
                        ) & 0x00ffffff
                ) + "}")
        );
    }

    public ContainerTag defaultBody() {
        return defaultBody(false);
    }

    /**
     * The auto-refresh variant returns an empty body without the logo; only the iframe-embedded
     * pages /rf-data, /rf-logs and /rf-queue ask for it.
     */
    public ContainerTag defaultBody(Boolean isAutoRefresh) {
        if (isAutoRefresh)
            return body();
        else
            return body(
                    img()
                            .withClass("logo")
                            .withSrc("/assets/logo.png")
            );
    }

    /**
     * Landing page with links to the activation-code page and the RF page. The session argument is
     * not read.
     */
    private Response pageIndex(IHTTPSession session) {
        ContainerTag head = defaultHead("Admin panel");

        ContainerTag body = defaultBody();

        ContainerTag bodyContent = div()
                .withClass("content")
                .withStyle("text-align: center;");

        bodyContent.with(
                a()
                        .withText("Activation code")
                        .withHref("/activation-code"),
                br(),
                a()
                        .withText("RF")
                        .withHref("/rf")
        );

        body.with(bodyContent);

        return buildResponse(Response.Status.OK, head, body);
    }

    private Response pageActivationCode(IHTTPSession session) {
        ContainerTag head = defaultHead("Activation code");

        ContainerTag body = defaultBody();

        ContainerTag bodyContent = div()
                .withClass("content")
                .withStyle("text-align: center;");

        // The three views are checked in order: an activated flag wins even when a code is set,
        // then an empty code shows the "unknown" string, and only otherwise are the code and its
        // validity text shown.
        if (activationCodeActivated) {
            bodyContent.with(
                    strong()
                            .withText(MainApplication.getInstanceContext().getString(R.string.activation_code_activated))
            );
        } else if (activationCode.equals("")) {
            bodyContent.with(
                    strong()
                            .withText("Activation code"),
                    br(),
                    span()
                            .withText(MainApplication.getInstanceContext().getString(R.string.activation_code_unknown))
            );
        } else {
            bodyContent.with(
                    strong()
                            .withText("Activation code"),
                    br(),
                    span()
                            .withText(activationCode),
                    br(),
                    br(),
                    span()
                            .withText(activationCodeValidTill)
            );
        }

        body.with(bodyContent);

        return buildResponse(Response.Status.OK, head, body);
    }

    /**
     * Saves any submitted sensor IDs into rfIds, then renders the form with the stored values,
     * followed by iframes for the data table, log and queue.
     */
    private Response pageRf(IHTTPSession session) {
        // Must run before the parameter loop, because rfIds.set on an empty list would fail.
        initRfIds();

        ContainerTag head = defaultHead("RF");

        ContainerTag body = defaultBody();

        head.with(scriptWithInlineFile("/assets/webserver/rf/script.js").withType("text/javascript"));

        // Save Variables

        for (Map.Entry<String, List<String>> entry : session.getParameters().entrySet()) {
            // Only parameters named "rf_" plus a slot number are used. For example, GET
            // /rf?rf_3=abc stores "abc" in slot 3, which the form shows on row 4 because rows are
            // numbered from 1.
            if (entry.getKey().startsWith("rf_")) {
                // A name whose suffix is not a number makes parseInt throw, and there is no catch
                // around this loop.
                int sensorId = Integer.parseInt(entry.getKey().substring(3));
                // Slot numbers of 10 or more are ignored, so the list never grows past the ten
                // slots from initRfIds.
                if (sensorId < rfIds.size())
                    rfIds.set(sensorId, entry.getValue().get(0));
            }
        }

        ContainerTag bodyContent = div()
                .withClass("content")
                .withStyle("background: #ffffff; padding: 20px; " +
                        "-webkit-box-shadow: 0px 0px 10px 5px rgba(204,204,204,1); " +
                        "-moz-box-shadow: 0px 0px 10px 5px rgba(204,204,204,1); " +
                        "box-shadow: 0px 0px 10px 5px rgba(204,204,204,1);");

        ContainerTag idDiv = div()
                .withStyle("float: left; width: 230px; height: 370px");

        // The form submits by GET to the same path with the inputs as query parameters, which
        // brings the request back into the saving loop above.
        ContainerTag form = form()
                .withAction("?")
                .withMethod("get");

        ContainerTag table = table();

        table.with(
                tr(
                        th()
                                .withStyle("height: 26px"),
                        th()
                                .withText("ID")
                )
        );

        // The rf_i input names line up with the parameter names the saving loop parses, so the
        // slot number in a submission matches the row it came from.
        for (Integer i = 0; i < rfIds.size(); i++) {
            EmptyTag input = input().withType("text").withName("rf_" + i);
            if (rfIds.get(i) != null)
                input.withValue(rfIds.get(i));

            table.with(
                    tr(
                            td()
                                    .withText("" + (i + 1))
                                    .withStyle("height: 26px"),
                            td(input)
                    )
            );
        }

        table.with(tr(
                td(),
                td(button().withText("Save").withType("submit"))
        ));

        // The checkbox starts checked and has an id of "auto-refresh"; the page text on the log
        // and queue views says auto-refresh must be enabled.
        table.with(tr(
                td(),
                td(
                        ((EmptyTag) input().withId("auto-refresh").withType("checkbox")).attr("checked"),
                        label()
                                .withText("Auto-refresh")
                                .attr("for", "auto-refresh")
                )
        ));

        form.with(table);

        idDiv.with(form);

        bodyContent.with(
                idDiv
        );

        ContainerTag dataDiv = div()
                .withStyle("float: left; width: 770px; height: 370px");

        dataDiv.with(
                iframe()
                        .withId("iframe-data")
                        .withSrc("/rf-data")
        );

        bodyContent.with(
                dataDiv
        );

        ContainerTag logsDiv = div()
                .withStyle("float: left; width: 100%; height: 250px");

        logsDiv.with(
                iframe()
                        .withId("iframe-logs")
                        .withSrc("/rf-logs")
        );

        bodyContent.with(
                logsDiv
        );

        ContainerTag logsQueue = div()
                .withStyle("float: left; width: 100%; height: 250px");

        logsQueue.with(
                iframe()
                        .withId("iframe-queue")
                        .withSrc("/rf-queue")
        );

        bodyContent.with(
                logsQueue
        );

        body.with(bodyContent);

        return buildResponse(Response.Status.OK, head, body);
    }

    /**
     * Renders one row per ID slot showing the latest reading for that sensor. It is meant to be
     * loaded in the iframe on /rf.
     */
    private Response pageRfData(IHTTPSession session) {
        ContainerTag head = defaultHead("RF Data");

        // Also calls initRfIds, so this page works even if /rf has never been requested.
        ContainerTag body = defaultBody(true);

        try {

            initRfIds();

            ContainerTag table = table();

            table.with(
                    tr(
                            th()
                                    .withText("State")
                                    .withStyle("height: 26px; width: 100px"),
                            th()
                                    .withText("Ambient")
                                    .withStyle("width: 80px"),
                            th()
                                    .withText("Battery")
                                    .withStyle("width: 80px"),
                            th()
                                    .withText("RSSI")
                                    .withStyle("width: 80px"),
                            th()
                                    .withText("Received at")
                                    .withStyle("width: 170px")
                    )
            );

            for (Integer i = 0; i < rfIds.size(); i++) {
                ContainerTag row = tr();

                // A slot with no ID, or an ID with no entry in rfData, collapses into a single
                // cell spanning all five columns.
                if (rfIds.get(i) == null || rfData.get(rfIds.get(i)) == null) {
                    row.with(
                            td()
                                    .withText("No data available")
                                    .withStyle("height: 26px;")
                                    .attr("colspan", 5)
                    );
                } else {
                    SensorDataRaw sensorData = rfData.get(rfIds.get(i));

                    // State is shown green only for Unoccupied and red for any other status. Time
                    // is passed straight to SimpleDateFormat.format here, while the log and queue
                    // pages wrap it in a Date first.
                    row.with(
                            td()
                                    .withText(sensorData.State.toString())
                                    .withStyle("height: 26px; color: " + (sensorData.State == SensorOccupationStatus.Unoccupied ? "green" : "red")),
                            td()
                                    .withText(sensorData.Ambient + "°C"),
                            td()
                                    .withText(sensorData.Battery + "v"),
                            td()
                                    .withText(sensorData.RSSI + "dbm"),
                            td()
                                    .withText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(sensorData.Time))
                    );
                }

                table.with(row);
            }

            body.with(table);

            return buildResponse(Response.Status.OK, head, body);

        } catch (Exception ex) {
            body.with(
                    h1()
                            .withText("500 - Internal server error")
            );

            return buildResponse(Response.Status.INTERNAL_ERROR, head, body);
        }
    }

    /**
     * Lists every record in the log list in order, numbered from 1. It is meant to be loaded in
     * the iframe on /rf.
     */
    private Response pageRfLogs(IHTTPSession session) {
        ContainerTag head = defaultHead("RF Logs");

        ContainerTag body = defaultBody(true);

        ContainerTag table = null;

        ContainerTag row = null;
        SensorDataRaw sensorData = null;

        try {

            body.with(
                    h1().withText("Logs (auto-refresh must be enabled)")
            );

            table = table();

            table.with(
                    tr(
                            th()
                                    .withText("#")
                                    .withStyle("height: 26px;"),
                            th()
                                    .withText("Time")
                                    .withStyle("width: 200px"),
                            th()
                                    .withText("ID")
                                    .withStyle("width: 150px"),
                            th()
                                    .withText("State")
                                    .withStyle("width: 150px"),
                            th()
                                    .withText("Ambient")
                                    .withStyle("width: 100px"),
                            th()
                                    .withText("Battery")
                                    .withStyle("width: 100px"),
                            th()
                                    .withText("RSSI")
                                    .withStyle("width: 100px")
                    )
            );

            // Holds the list's lock for the whole loop, so writers that lock the same object
            // cannot add or remove entries mid-render.
            synchronized (rfDataLogs) {
                for (Integer i = 0; i < rfDataLogs.size(); i++) {
                    row = tr();

                    sensorData = rfDataLogs.get(i);

                    // A record that fails to render, for example one whose State is null, becomes
                    // a single "Record invalid" cell spanning all seven columns instead of failing
                    // the whole page.
                    try {

                        row.with(
                                td()
                                        .withText("" + (i + 1))
                                        .withStyle("height: 26px;"),
                                td()
                                        .withText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(sensorData.Time))),
                                td()
                                        .withText(sensorData.IpAddress),
                                td()
                                        .withText(sensorData.State.toString())
                                        .withStyle("color: " + (sensorData.State == SensorOccupationStatus.Unoccupied ? "green" : "red")),
                                td()
                                        .withText(sensorData.Ambient + "°C"),
                                td()
                                        .withText(sensorData.Battery + "v"),
                                td()
                                        .withText(sensorData.RSSI + "dbm")
                        );
                    } catch (Exception ex) {
                        // Record invalid
                        row.with(
                                td()
                                        .withText("Record invalid")
                                        .withStyle("height: 26px;")
                                        .attr("colspan", 7)
                        );
                    }

                    table.with(row);
                }
            }

            body.with(table);

            return buildResponse(Response.Status.OK, head, body);

        } catch (Exception ex) {
            body.with(
                    h1().withText("500 - Internal server error")
            );

            return buildResponse(Response.Status.INTERNAL_ERROR, head, body);
        }
    }

    /**
     * Same layout and per-record error handling as pageRfLogs, but it reads the queue list instead
     * of the log list.
     */
    private Response pageRfQueue(IHTTPSession session) {
        ContainerTag head = defaultHead("RF Queue");

        ContainerTag body = defaultBody(true);

        ContainerTag table = null;

        ContainerTag row = null;
        SensorDataRaw sensorData = null;

        try {

            body.with(
                    h1().withText("Queue (auto-refresh must be enabled)")
            );

            table = table();

            table.with(
                    tr(
                            th()
                                    .withText("#")
                                    .withStyle("height: 26px;"),
                            th()
                                    .withText("Time")
                                    .withStyle("width: 200px"),
                            th()
                                    .withText("ID")
                                    .withStyle("width: 150px"),
                            th()
                                    .withText("State")
                                    .withStyle("width: 150px"),
                            th()
                                    .withText("Ambient")
                                    .withStyle("width: 100px"),
                            th()
                                    .withText("Battery")
                                    .withStyle("width: 100px"),
                            th()
                                    .withText("RSSI")
                                    .withStyle("width: 100px")
                    )
            );

            // Locks the queue object for the whole iteration, on the same terms as the log page.
            synchronized (rfDataQueue) {
                for (Integer i = 0; i < rfDataQueue.size(); i++) {
                    row = tr();

                    sensorData = rfDataQueue.get(i);

                    try {

                        row.with(
                                td()
                                        .withText("" + (i + 1))
                                        .withStyle("height: 26px;"),
                                td()
                                        .withText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(sensorData.Time))),
                                td()
                                        .withText(sensorData.IpAddress),
                                td()
                                        .withText(sensorData.State.toString())
                                        .withStyle("color: " + (sensorData.State == SensorOccupationStatus.Unoccupied ? "green" : "red")),
                                td()
                                        .withText(sensorData.Ambient + "°C"),
                                td()
                                        .withText(sensorData.Battery + "v"),
                                td()
                                        .withText(sensorData.RSSI + "dbm")
                        );
                    } catch (Exception ex) {
                        // Record invalid
                        row.with(
                                td()
                                        .withText("Record invalid")
                                        .withStyle("height: 26px;")
                                        .attr("colspan", 7)
                        );
                    }

                    table.with(row);
                }
            }

            body.with(table);

            return buildResponse(Response.Status.OK, head, body);

        } catch (Exception ex) {
            body.with(
                    h1().withText("500 - Internal server error")
            );

            return buildResponse(Response.Status.INTERNAL_ERROR, head, body);
        }
    }
}
