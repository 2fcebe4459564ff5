package com.elrino.brightbooking.display;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.elrino.brightbooking.display.activities.general.NotSupportedDeviceActivity;
import com.elrino.brightbooking.display.activities.settings.SettingsActivity;
import com.elrino.brightbooking.display.activities.views.visitorRegistration.ViewVisitorRegistrationActivity;
import com.elrino.brightbooking.display.utils.ContextUtils;
import com.elrino.start.Device;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import stubs.badgeprint.BadgePrintService;
import stubs.platform.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The visitor registration kiosk (profile 6) against the platform stand-in and the badge print service stand-in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VisitorRegistrationTest {
    private PlatformServer platform;
    private BadgePrintService printService;
    private Device device;
    private String code;
    private String accessToken;

    @Before
    public void start() throws Exception {
        platform = new PlatformServer().start(0);
        printService = new BadgePrintService("badge-key", List.of("Badge printer"),
                Files.createTempDirectory("badges").toFile()).start(0);
        NotSupportedDeviceActivity.IS_SHOWN = true;
        ContextUtils.redirectTo = null;

        device = new Device(null, null, null, null, platform.url());
        code = JsonParser.parseString(http("GET", "api/devices/activation-code", null, null)).getAsString();
        JsonObject heartbeat = JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get("stubs/platform/visitor-registration.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject printer = new JsonObject();
        printer.addProperty("Version", 1);
        printer.addProperty("BadgePrintingServiceEnabled", true);
        printer.addProperty("BadgePrintingServiceIpAddress", "http://127.0.0.1:" + printService.port()); // as the printer settings store it
        printer.addProperty("BadgePrintingServiceApiKey", "badge-key");
        printer.addProperty("BadgePrintingServicePrinterName", "Badge printer");
        heartbeat.add("VisitorConfigurationPrinter", printer);
        http("POST", "admin/activate?code=" + code + "&tenantType=1&profile=6", "application/json", heartbeat.toString());
        http("POST", "admin/users", "application/json",
                "[{\"id\": \"11111111-2222-4333-8444-555555555555\", \"name\": \"Hanna Host\", \"emailAddress\": \"hanna@example.com\", \"oldId\": 42}]");
        String token = http("POST", "token", "application/x-www-form-urlencoded",
                "username=" + code + "&password=&grant_type=password&client_id=AndroidDisplayApp&client_secret=");
        accessToken = JsonParser.parseString(token).getAsJsonObject().get("access_token").getAsString();
        preferences().edit().putBoolean(key(R.string.shared_preferences_basics), true)
                .putString(key(R.string.shared_preferences_activation_code), code)
                .putString(key(R.string.shared_preferences_token), token)
                .putInt(key(R.string.shared_preferences_tenant_type), 1).commit();
    }

    @After
    public void stop() {
        printService.stop();
        platform.stop();
    }

    private String http(String method, String path, String type, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(platform.url() + path).openConnection();
        connection.setRequestMethod(method);
        if (path.startsWith("api/visitors")) connection.setRequestProperty("Authorization", "Bearer " + accessToken);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(path, 2, connection.getResponseCode() / 100);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private JsonArray state(String field) throws Exception {
        return JsonParser.parseString(http("GET", "admin/state", null, null)).getAsJsonObject().getAsJsonArray(field);
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static String key(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Runs the device until a view with this id or text is shown, or fails after the given seconds. */
    private void until(String view, double seconds) throws Exception {
        for (double waited = 0; waited < seconds && device.find(view, false) == null; waited += 0.5) device.waitSeconds(0.5);
        if (device.find(view, false) == null) device.printScreen();
        assertNotNull("shows " + view, device.find(view, false));
    }

    private void tap(String view, double seconds) throws Exception {
        until(view, seconds);
        device.command("tap " + view);
        device.waitSeconds(0.5);
    }

    /** The wizard's steps after the fields: finds the host Hanna, takes the photo, agrees to the terms, confirms. */
    private void hostPhotoTermsAndConfirm() throws Exception {
        ((TextView) device.find("registrationSignInSearchHostHostNotAvailableQuery", true)).setText("Hanna");
        tap("Hanna Host", 10);
        tap("registrationSignInSearchHostNext", 5);
        until("registrationSignInPhotoResultPhoto", 10);
        tap("registrationSignInPhotoNext", 10);
        tap("I agree", 10);
        tap("Confirm", 10);
    }

    private Activity kiosk() throws Exception {
        device.start();
        for (int i = 0; i < 40 && !(device.top() instanceof ViewVisitorRegistrationActivity); i++) device.waitSeconds(0.5);
        assertTrue(device.top() instanceof ViewVisitorRegistrationActivity);
        until("registrationMainButtonPrimarySignIn", 20);
        return device.top();
    }

    /** A field value as a kiosk submits it in English: the field's label goes with the value. */
    private static String value(String field, int type, String label, String value) {
        String translation = "{\"Key\": \"en-US\", \"Value\": \"" + label + "\"}";
        return "{\"Id\": \"00000000-0000-4000-8000-000000000" + field + "\", \"Type\": " + type + ", \"Value\": \"" + value + "\","
                + " \"RelationTranslation\": " + translation + ", \"SubmittedTranslation\": " + translation + "}";
    }

    /** A visitor signed in earlier (at the portal or another kiosk), with a host; answers its id. */
    private String signedInVisitor() throws Exception {
        String visitor = http("POST", "api/visitors", "application/json", "{\"TypeId\": \"00000000-0000-4000-8000-000000000011\", \"HostId\": 42,"
                + " \"Values\": [" + value("101", 1, "Name", "Otto Outgoing") + ", " + value("103", 5, "Company", "Example Works") + "]}");
        String id = JsonParser.parseString(visitor).getAsJsonObject().get("Id").getAsString();
        http("POST", "api/visitors/" + id + "/sign-in", null, null);
        return id;
    }

    private JsonObject visitor(String id) throws Exception {
        for (JsonElement visitor : state("visitors")) if (visitor.getAsJsonObject().get("Id").getAsString().equals(id)) return visitor.getAsJsonObject();
        return null;
    }

    @Test
    public void aVisitorSignsInAndGetsABadge() throws Exception {
        kiosk();
        tap("Sign in", 5);
        tap("Contractor", 5);
        tap("registrationSignInFieldsNext", 5);
        assertTrue("an empty required field is refused", device.find("This field is required", false) != null);
        ((TextView) device.find("Name *", true)).setText("Vera Visitor");
        ((TextView) device.find("E-mail address", true)).setText("vera@example.org");
        ((TextView) device.find("Company", true)).setText("Example Works");
        tap("registrationSignInFieldsNext", 5);
        hostPhotoTermsAndConfirm();
        until("registrationSignInDoneConfirm", 30);

        JsonArray visitors = state("visitors");
        assertEquals(1, visitors.size());
        JsonObject visitor = visitors.get(0).getAsJsonObject();
        assertEquals(42, visitor.get("HostId").getAsInt());
        assertTrue(visitor.toString(), visitor.toString().contains("Vera Visitor"));
        assertEquals(1, printService.jobs().size());
        assertTrue(printService.jobs().get(0).size > 1000);
    }

    @Test
    public void aVisitorSignsOutByName() throws Exception {
        String id = signedInVisitor();
        kiosk();
        tap("Sign out", 10);
        ((TextView) device.find("registrationSignOutSearchVisitorVisitorNotAvailableQuery", true)).setText("Otto");
        tap("Otto Outgoing", 10);
        until("registrationSignOutDoneConfirm", 20); // the overview moves on by itself after 5 s
        assertTrue(visitor(id).has("SignedOutAt"));
    }

    @Test
    public void theBackKeyOnTheSignOutOverviewKeepsTheVisitorSignedIn() throws Exception {
        String id = signedInVisitor();
        kiosk();
        tap("Sign out", 10);
        ((TextView) device.find("registrationSignOutSearchVisitorVisitorNotAvailableQuery", true)).setText("Otto");
        tap("Otto Outgoing", 10);
        until("registrationSignOutOverviewNext", 10);
        device.top().onBackPressed(); // the back key, past the orientation notice over the kiosk
        device.waitSeconds(12); // the old countdown would click Next, and the overview that comes back would sign out
        assertFalse(visitor(id).has("SignedOutAt"));
    }

    @Test
    public void aVisitorSignsOutByBadge() throws Exception {
        String id = signedInVisitor();
        String qrCode = visitor(id).get("QrCodeId").getAsString();
        JsonObject profile = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/platform/visitor-registration.json")),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("Profile");
        profile.addProperty("DisplayVisitorRegistrationSignOutMode", 0);
        JsonObject heartbeat = new JsonObject();
        heartbeat.add("Profile", profile);
        http("POST", "admin/heartbeat?code=" + code, "application/json", heartbeat.toString());
        kiosk();
        tap("Sign out", 10);
        scan(ViewVisitorRegistrationActivity.qrCodePrefixVisitor + qrCode); // the badge's QR code
        until("registrationSignOutDoneConfirm", 20); // the overview moves on by itself after 5 s
        assertTrue(visitor(id).has("SignedOutAt"));
    }

    /** Runs the device until the kiosk is connected to the stand-in's hub. */
    private void hubConnected() throws Exception {
        for (int i = 0; i < 20 && !JsonParser.parseString(http("GET", "admin/state", null, null)).getAsJsonObject()
                .getAsJsonObject("received").has("signalrConnected"); i++) device.waitSeconds(0.5);
    }

    /** Once the kiosk is connected to the stand-in's hub, the platform sends it PrintBadge; answers the command id. */
    private String printBadgeCommand(String visitorId, int amount) throws Exception {
        hubConnected();
        return JsonParser.parseString(http("POST", "admin/signalr/print-badge?code=" + code + "&visitorId=" + visitorId + "&amount=" + amount, null, null)).getAsString();
    }

    /**
     * The hub client registers one handler (VisitorRegistrationAction), whose only command is PrintBadge: a command
     * the kiosk does not know and a PrintBadge without its arguments are passed over without harm, and neither is
     * marked processed; the connection goes on serving the next command, a PrintBadge that prints.
     */
    @Test
    public void aPrintBadgeCommandFromThePlatformPrintsTheBadge() throws Exception {
        String id = signedInVisitor();
        kiosk();
        hubConnected();
        http("POST", "admin/signalr/action?code=" + code, "application/json", "[\"Reboot\", \"00000000-0000-4000-8000-000000000701\"]");
        http("POST", "admin/signalr/action?code=" + code, "application/json", "[\"PrintBadge\", \"00000000-0000-4000-8000-000000000702\", \"" + id + "\"]");
        device.waitSeconds(2);
        String command = printBadgeCommand(id, 2);
        for (int i = 0; i < 40 && printService.jobs().isEmpty(); i++) device.waitSeconds(0.5);
        assertEquals(1, printService.jobs().size());
        assertEquals(2, printService.jobs().get(0).count);
        JsonArray processed = JsonParser.parseString(http("GET", "admin/state", null, null)).getAsJsonObject()
                .getAsJsonObject("received").getAsJsonArray("commandsProcessed");
        assertEquals(1, processed.size());
        assertEquals(command, processed.get(0).getAsString());
    }

    @Test
    public void theBrotherPrinterPrintsTheBadge() throws Exception {
        File output = Files.createTempDirectory("brother").toFile();
        try (ServerSocket printer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            System.setProperty("stubs.brother.port", String.valueOf(printer.getLocalPort()));
            System.setProperty("stubs.brother.output", output.getPath());
            JsonObject brother = new JsonObject();
            brother.addProperty("Version", 1);
            brother.addProperty("HardwarePrinterEnabled", true);
            brother.addProperty("HardwarePrinterType", 1);
            brother.addProperty("BrotherQL820NWBLabel", 1);
            brother.addProperty("BrotherQL820NWBNetworkIpAddress", "http://127.0.0.1/"); // as the printer settings store it
            JsonObject heartbeat = new JsonObject();
            heartbeat.add("VisitorConfigurationPrinter", brother);
            http("POST", "admin/heartbeat?code=" + code, "application/json", heartbeat.toString());
            String id = signedInVisitor();
            kiosk();
            printBadgeCommand(id, 1);
            for (int i = 0; i < 40 && output.list((dir, name) -> name.endsWith(".pdf")).length == 0; i++) device.waitSeconds(0.5);
            assertEquals(1, output.list((dir, name) -> name.endsWith(".pdf")).length);
        } finally {
            System.clearProperty("stubs.brother.port");
            System.clearProperty("stubs.brother.output");
        }
    }

    /** Settings -> printer configuration: the badge print service (address and port typed in) and the Brother on the network, each with its test print. */
    @Test
    public void thePrinterSettingsSetUpBothPrintersAndTestPrintOnThem() throws Exception {
        File output = Files.createTempDirectory("brother").toFile();
        try (ServerSocket printer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            System.setProperty("stubs.brother.port", String.valueOf(printer.getLocalPort()));
            System.setProperty("stubs.brother.output", output.getPath());
            http("POST", "admin/heartbeat?code=" + code, "application/json", "{\"VisitorConfigurationPrinter\": {\"Version\": 1}}");
            kiosk();
            device.command("longtap settingsCatcher");
            ActivatedDisplay.until(device, SettingsActivity.class, 10);
            tap("Printer configuration", 5);
            tap("Badge print service", 5);
            device.command("type settings_printer_change_connection_mode_badge_print_service_ip_address 127.0.0.1:" + printService.port());
            device.command("type settings_printer_change_connection_mode_badge_print_service_api_key badge-key");
            tap("OK", 5);
            tap("Badge printer", 10);
            until("Badge print service (configured)", 10);
            JsonObject saved = JsonParser.parseString(http("GET", "admin/state", null, null)).getAsJsonObject()
                    .getAsJsonObject("received").getAsJsonArray("visitorConfigurationPrinter").get(0).getAsJsonObject();
            assertEquals("http://127.0.0.1:" + printService.port() + "/", saved.get("TypeBadgePrintingServiceIpAddress").getAsString());
            tap("Badge print service (configured)", 5);
            tap("Test", 5);
            until("The test print succeeded.", 20);
            assertEquals(1, printService.jobs().size());
            assertEquals("Badge printer", printService.jobs().get(0).printerName);
            tap("OK", 5);

            tap("Brother printer", 5);
            tap("Brother QL-820NWB (network)", 5);
            device.command("type settings_printer_change_connection_mode_local_network_ip_address 127.0.0.1");
            tap("OK", 5);
            tap("DK-11234 (60 x 86 mm)", 5);
            tap("Portrait", 5);
            tap("Brother printer (configured)", 10);
            tap("Test", 5);
            until("The test print succeeded.", 20);
            assertEquals(1, output.list((dir, name) -> name.endsWith(".pdf")).length);

            // back on the kiosk, its first heartbeat brings both printers as saved
            tap("OK", 5);
            tap("Close", 5);
            int heartbeats = JsonParser.parseString(http("GET", "admin/state", null, null)).getAsJsonObject()
                    .getAsJsonObject("received").getAsJsonArray("heartbeat").size();
            device.command("back");
            ActivatedDisplay.until(device, ViewVisitorRegistrationActivity.class, 20);
            for (int i = 0; i < 40 && JsonParser.parseString(http("GET", "admin/state", null, null)).getAsJsonObject()
                    .getAsJsonObject("received").getAsJsonArray("heartbeat").size() == heartbeats; i++) device.waitSeconds(0.5);
            until("Welcome Header", 20);
            com.elrino.brightbooking.display.common.DevicePrinter printers = ((ViewVisitorRegistrationActivity) device.top()).deviceHeartbeatResult.VisitorConfigurationPrinter;
            assertTrue(printers.badgePrintingConfigured() && printers.brotherPrintingConfigured());
            assertEquals("Badge printer", printers.BadgePrintingServicePrinterName);
            assertEquals(3, printers.BrotherQL820NWBLabel);
        } finally {
            System.clearProperty("stubs.brother.port");
            System.clearProperty("stubs.brother.output");
        }
    }

    /** The welcome screen's flags switch the kiosk's language; a registration left alone for 5 minutes goes back to the welcome screen. */
    @Test
    public void theFlagsSwitchTheLanguageAndAnIdleKioskReturnsToTheWelcomeScreen() throws Exception {
        ViewVisitorRegistrationActivity kiosk = (ViewVisitorRegistrationActivity) kiosk();
        until("Welcome Header", 20); // the configuration's texts and flags are in place
        android.view.ViewGroup flags = (android.view.ViewGroup) device.find("registrationLanguages", false);
        assertEquals(2, flags.getChildCount());
        flags.getChildAt(1).performClick();
        device.waitSeconds(0.5);
        assertNotNull(device.find("Welcome Header (nl)", false));
        tap("Sign in (nl)", 5);
        until("Visitor (nl)", 5);

        kiosk.lastUserInteraction = new java.util.Date(new java.util.Date().getTime() - java.util.concurrent.TimeUnit.MINUTES.toMillis(5));
        device.speed = 10; // the kiosk checks every 15 s
        until("registrationMainButtonPrimarySignIn", 30);
        assertNotNull(device.find("Sign in (nl)", false));
        device.speed = 1;
    }

    /** A person holds this QR code to the camera: the scanner in front reads it and hands it back to the kiosk. */
    private void scan(String qrCode) throws Exception {
        for (int i = 0; i < 10 && !(device.top() instanceof com.google.zxing.client.android.CaptureActivity); i++) device.waitSeconds(0.5);
        assertEquals(com.google.zxing.client.android.CaptureActivity.class, device.top().getClass());
        device.command("scan " + qrCode);
        device.waitSeconds(0.5);
    }

    /** A pre-registered visitor shows the QR code of the invitation: the kiosk fills in the registration from it. */
    @Test
    public void aPreRegisteredVisitorSignsInWithTheInvitationsQrCode() throws Exception {
        http("POST", "admin/pre-registrations", "application/json", "[{\"Id\": \"00000000-0000-4000-8000-000000000901\", \"QrCodeId\": \"pre901\","
                + " \"TypeId\": \"00000000-0000-4000-8000-000000000011\", \"PreRegistrationPersonId\": \"00000000-0000-4000-8000-000000000902\","
                + " \"HostId\": 42,"
                + " \"Values\": [" + value("101", 1, "Name", "Petra Planned") + ", " + value("103", 5, "Company", "Example Works") + "]}]");
        kiosk();
        tap("I have a QR code", 5);
        scan(ViewVisitorRegistrationActivity.qrCodePrefixVisitorPreRegistration + "pre901");
        until("registrationSignInFieldsNext", 10);
        assertEquals("Petra Planned", ((TextView) device.find("Name *", true)).getText().toString());
        tap("registrationSignInFieldsNext", 5);
        tap("registrationSignInSearchHostNext", 5);
        until("registrationSignInPhotoResultPhoto", 10);
        tap("registrationSignInPhotoNext", 10);
        tap("I agree", 10);
        until("Hanna Host", 10);
        tap("Confirm", 10);
        until("registrationSignInDoneConfirm", 30);

        JsonObject visitor = state("visitors").get(0).getAsJsonObject();
        assertEquals(42, visitor.get("HostId").getAsInt());
        assertEquals("00000000-0000-4000-8000-000000000902", visitor.get("PreRegistrationPersonId").getAsString());
        assertTrue(visitor.toString(), visitor.toString().contains("Petra Planned"));
        assertEquals(1, printService.jobs().size());
    }

    /**
     * Visitor QR codes: an invited visitor (registered, not yet signed in) is signed in by "I have a QR code"; a visitor
     * who was here before registers again from the old badge's code and keeps that badge (no new print).
     */
    @Test
    public void visitorQrCodesCheckInAnInvitedVisitorAndLetAReturningVisitorReuseTheBadge() throws Exception {
        String invited = JsonParser.parseString(http("POST", "api/visitors", "application/json", "{\"TypeId\": \"00000000-0000-4000-8000-000000000011\","
                + " \"HostId\": 42, \"Values\": [" + value("101", 1, "Name", "Ida Invited") + "]}")).getAsJsonObject().get("Id").getAsString();
        String returning = signedInVisitor();
        http("POST", "api/visitors/" + returning + "/sign-out", null, null);
        String badge = visitor(returning).get("QrCodeId").getAsString();
        kiosk();

        tap("I have a QR code", 5);
        scan(ViewVisitorRegistrationActivity.qrCodePrefixVisitor + visitor(invited).get("QrCodeId").getAsString());
        until("registrationSignInDoneConfirm", 20);
        assertTrue(visitor(invited).has("SignedInAt"));
        tap("registrationSignInDoneConfirm", 5);

        tap("Been here before", 10);
        scan(ViewVisitorRegistrationActivity.qrCodePrefixVisitor + badge);
        tap("Visitor", 10);
        assertEquals("Otto Outgoing", ((TextView) device.find("Name *", true)).getText().toString());
        tap("registrationSignInFieldsNext", 5);
        hostPhotoTermsAndConfirm();
        tap("registrationSignInReuseBadgeReuseOld", 10);
        until("registrationSignInDoneConfirm", 30);

        JsonArray visitors = state("visitors");
        assertEquals(3, visitors.size());
        JsonObject again = visitors.get(2).getAsJsonObject();
        assertEquals(badge, again.get("QrCodeId").getAsString());
        assertTrue(again.toString(), again.has("SignedInAt") && !again.has("SignedOutAt"));
        assertEquals(0, printService.jobs().size());
    }

    /** With the stand-in set to environment 0 (.NET Framework), PrintBadge comes through the kiosk's classic client (signalr4j). */
    @Test
    public void aPrintBadgeCommandComesThroughTheClassicClient() throws Exception {
        http("POST", "admin/signalr/environment?environment=0", null, null);
        String id = signedInVisitor();
        kiosk();
        String command = printBadgeCommand(id, 1);
        for (int i = 0; i < 40 && printService.jobs().isEmpty(); i++) device.waitSeconds(0.5);
        assertEquals(1, printService.jobs().size());
        JsonArray processed = JsonParser.parseString(http("GET", "admin/state", null, null)).getAsJsonObject()
                .getAsJsonObject("received").getAsJsonArray("commandsProcessed");
        assertEquals(command, processed.get(0).getAsString());
    }
}
