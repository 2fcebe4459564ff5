package com.elrino.start;

import android.app.Activity;
import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Service;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.usb.IUsbManager;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ServiceManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.elrino.brightbooking.display.activities.views.webApp.ViewWebAppActivity;
import com.elrino.brightbooking.display.special.ShellCommandController;
import com.elrino.brightbooking.display.utils.ContextUtils;
import com.elrino.brightbooking.display.utils.ManufacturerUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.CaptureManager;
import com.jrummyapps.android.shell.Shell;

import org.json.JSONObject;
import org.mozilla.geckoview.GeckoSession;
import org.mozilla.geckoview.GeckoView;
import org.mozilla.geckoview.WebExtension;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part, as Android does it for the app under Robolectric: creates the application from the
 * manifest (set Build values and storage first), launches the LAUNCHER activity, starts every activity the
 * app starts and ends what it finishes, runs the main looper with the clock moving on, and acts on the screen
 * as a person would (tap, swipe, type, back, key). Each time the screen changes it prints the activity's name and
 * texts and saves a PNG of it. It is a display's device: a landscape screen of 1920x1080 px, a front camera, an NFC
 * reader, a WebView laid out to its frame, a boot after the device's reboot, and the page's part in the app's WebView or GeckoView.
 * Used by Start (run.sh) and the tests; holds no logic of the app.
 */
public class Device {
    static final long STEP_MS = 100;

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Application app;
    private File screens;
    private int screenCount;
    private Object lastScreen;
    private ShadowActivity.PermissionsRequest answered;
    /** USB permission prompts the app opened (UsbManager.requestPermission) and the person has not answered yet */
    private final List<Object[]> usbRequests = new ArrayList<>();

    /**
     * Sets the Build values, the screen, the camera and the storage folder (external storage and the app's external
     * files folder), creates the application, switches NFC on and points the app at the platform.
     */
    public Device(String manufacturer, String model, File storage, File screens, String platformUrl) {
        this(manufacturer, model, storage, screens, platformUrl, true);
    }

    /**
     * A device with root or without: without, its su (the su stand-in, told by the file .no-root in its device folder
     * $STUBS_SU_ROOT) refuses the app, so the app's root check finds none.
     */
    public Device(String manufacturer, String model, File storage, File screens, String platformUrl, boolean root) {
        if (last != null) last.stopTimers(); // the last process's timers end with it (else they call this one's device)
        last = this;
        newProcess();
        File noRoot = new File(System.getenv().getOrDefault("STUBS_SU_ROOT", "/tmp/stubs-su-root"), ".no-root");
        if (root) {
            noRoot.delete();
        } else {
            noRoot.getParentFile().mkdirs();
            try {
                noRoot.createNewFile();
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        if (manufacturer != null) ShadowBuild.setManufacturer(manufacturer);
        if (model != null) ShadowBuild.setModel(model);
        RuntimeEnvironment.setQualifiers("w1920dp-h1080dp-land-mdpi"); // a display's screen, 1920x1080 px
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        if (storage != null) {
            storage.mkdirs();
            ShadowEnvironment.setExternalStorageDirectory(storage.getAbsoluteFile().toPath());
            ShadowEnvironment.setExternalStoragePublicDirectory(storage.getAbsoluteFile().toPath()); // Android/data/<package>
        }
        ShadowEnvironment.addExternalDir(storage == null ? "external" : storage.getAbsolutePath()); // the user's storage, as Environment lists it
        this.screens = screens;
        if (screens != null) screens.mkdirs();
        SystemClock.setCurrentTimeMillis(new java.util.Date().getTime()); // the device's clock: today, not 1970
        watchUsbPermissionRequests();
        app = RuntimeEnvironment.getApplication(); // the manifest's application class
        allFilesAccess(AppOpsManager.MODE_DEFAULT); // not granted until the person grants it in the system's screen
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        if (platformUrl != null) {
            int key = app.getResources().getIdentifier("shared_preferences_web_api_url", "string", app.getPackageName());
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(key), platformUrl).commit();
        }
    }

    /** Launches the LAUNCHER activity, as the home screen does. */
    public void start() {
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        step();
    }

    /** How much faster than the real clock the app's clock runs while waiting (tests speed up long timers). */
    public double speed = 1;

    /** Runs the app for the given seconds, its clock and the real one moving on together (the app has both). */
    public void waitSeconds(double seconds) throws InterruptedException {
        long start = System.nanoTime();
        long until = (long) (seconds * 1000);
        for (long t = STEP_MS; t <= until; t += STEP_MS) {
            long ahead = (long) (t / speed) - (System.nanoTime() - start) / 1_000_000;
            if (ahead > 0) Thread.sleep(ahead);
            step();
        }
    }

    /** One command as Start reads it; false on quit. */
    public boolean command(String line) throws Exception {
        String[] parts = line.split("\\s+", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "quit":
                return false;
            case "wait":
                waitSeconds(Double.parseDouble(arg));
                break;
            case "print":
                printScreen();
                break;
            case "boot":
                boot();
                break;
            case "installed":
                installed();
                break;
            case "scan": {
                Activity scanner = top();
                if (!(scanner instanceof CaptureActivity)) { System.out.println("! no scanner in front"); break; }
                scanner.setResult(Activity.RESULT_OK, CaptureManager.resultIntent(new BarcodeResult(new Result(arg, null, null, BarcodeFormat.QR_CODE), null), null));
                scanner.finish();
                break;
            }
            case "page": {
                String[] call = arg.split("\\s+", 2);
                page(call[0], call.length > 1 ? call[1] : null);
                break;
            }
            case "nfc":
                nfc(arg);
                break;
            case "usb": {
                String[] usb = arg.split("\\s+", 3);
                plugUsb(Integer.decode(usb[0]), Integer.decode(usb[1]), usb.length > 2 ? new File(usb[2]) : null);
                break;
            }
            case "tap":
            case "longtap": {
                View view = find(arg, false);
                if (view == null) { System.out.println("! no view '" + arg + "'"); break; }
                if (parts[0].equals("tap")) {
                    View row = view;
                    while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
                    if (row.getParent() instanceof AdapterView && !view.isClickable()) { // a list item: the list takes the tap
                        AdapterView<?> list = (AdapterView<?>) row.getParent();
                        int position = list.getPositionForView(row);
                        list.performItemClick(row, position, list.getItemIdAtPosition(position));
                        break;
                    }
                    View clickable = view;
                    while (!clickable.isClickable() && clickable.getParent() instanceof View) clickable = (View) clickable.getParent();
                    if (!clickable.isClickable()) clickable = view;
                    clickable.performClick();
                } else {
                    view.performLongClick();
                }
                break;
            }
            case "swipe": { // swipe VIEW DIRECTION... (up, down, left, right): quick strokes of a finger across the view
                String[] swipe = arg.split("\\s+");
                View view = find(swipe[0], false);
                if (view == null) { System.out.println("! no view '" + swipe[0] + "'"); break; }
                for (int i = 1; i < swipe.length; i++) {
                    float dx = swipe[i].equals("left") ? -200 : swipe[i].equals("right") ? 200 : 0;
                    float dy = swipe[i].equals("up") ? -200 : swipe[i].equals("down") ? 200 : 0;
                    float x = view.getWidth() / 2f - dx / 2, y = view.getHeight() / 2f - dy / 2;
                    long down = SystemClock.uptimeMillis();
                    for (int step = 0; step <= 3; step++) {
                        int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                        MotionEvent event = MotionEvent.obtain(down, down + step * 10L, action, x + dx * step / 3, y + dy * step / 3, 0);
                        view.dispatchTouchEvent(event);
                        event.recycle();
                    }
                    step();
                }
                break;
            }
            case "type": {
                int quote = arg.startsWith("\"") ? arg.indexOf('"', 1) : -1; // a target of several words, quoted
                String[] target = quote > 0 ? new String[]{arg.substring(1, quote), arg.substring(quote + 1).trim()} : arg.split("\\s+", 2);
                View view = find(target[0], true);
                String text = target.length > 1 ? target[1] : "";
                View focused = topRoot() == null ? null : topRoot().findFocus();
                if (!(view instanceof TextView) && focused instanceof EditText) { view = focused; text = arg; } // typed into the field in focus
                if (!(view instanceof TextView)) { System.out.println("! no text field '" + target[0] + "'"); break; }
                ((TextView) view).setText(text);
                break;
            }
            case "back": {
                View top = topRoot();
                Activity activity = top();
                if (activity != null && top != null && top != activity.getWindow().getDecorView()) {
                    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                } else if (activity != null) {
                    activity.onBackPressed();
                }
                break;
            }
            case "key": {
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + arg.toUpperCase());
                Activity activity = top();
                if (code == KeyEvent.KEYCODE_UNKNOWN || activity == null) { System.out.println("! no key '" + arg + "'"); break; }
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                break;
            }
            default:
                System.out.println("! unknown command '" + parts[0] + "'");
        }
        return true;
    }

    /** Runs the main looper one step on, starts what the app started, ends what it finished. */
    public void step() {
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        } catch (RuntimeException e) {
            System.out.println("! " + e);
            e.printStackTrace(System.out);
        }
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) launch(next);
        while ((next = shadowOf(app).getNextStartedService()) != null) startService(next);
        for (List<Intent> sent = shadowOf(app).getBroadcastIntents(); broadcasts < sent.size(); ) broadcast(sent.get(broadcasts++));
        answerPermissionRequest();
        answerUsbPermissionRequest();
        while (!stack.isEmpty() && (stack.peek().get().isFinishing() || stack.peek().get().isDestroyed())) {
            ActivityController<? extends Activity> done = stack.pop();
            quietly(() -> done.pause().stop().destroy());
            if (stack.isEmpty()) continue;
            ActivityController<? extends Activity> below = stack.peek();
            quietly(below::restart);
            Integer requestCode = requestCodes.remove(done.get());
            if (requestCode != null) { // its result goes back to the screen that asked for it
                quietly(() -> shadowOf(below.get()).internalCallDispatchActivityResult(null, requestCode,
                        shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent()));
            }
            quietly(below::resume);
        }
        for (View root : roots()) frameWebViews(root);
        Object screen = topRoot();
        if (screen != lastScreen) {
            lastScreen = screen;
            printScreen();
        }
    }

    /**
     * The device comes back from its reboot: the app's screens and services end, its stored settings stay, and
     * the boot starts it again: BOOT_COMPLETED to the app's receivers, or, where they start no screen, the
     * launcher, as the vendor's launcher does. (The app's process, its static state, stays under Robolectric.)
     */
    public void boot() {
        restart(Intent.ACTION_BOOT_COMPLETED, "the device boots");
        if (stack.isEmpty()) start();
    }

    /** The device has installed the app's update: its process ends and MY_PACKAGE_REPLACED starts it again. */
    public void installed() {
        restart(Intent.ACTION_MY_PACKAGE_REPLACED, "the device has installed the update");
    }

    /** The app's screens and services end, its process starts anew, and the system's broadcast starts it again. */
    private void restart(String action, String what) {
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> old = stack.pop();
            quietly(() -> old.pause().stop().destroy());
        }
        for (ServiceController<? extends Service> service : services.values()) quietly(service::destroy);
        services.clear();
        while (shadowOf(app).getNextStartedActivity() != null) ; // what the app started before it went down
        while (shadowOf(app).getNextStartedService() != null) ;
        newProcess();
        System.out.println("   (" + what + ")");
        app.sendBroadcast(new Intent(action));
        step();
    }

    /** The Device whose app ran last in this JVM. */
    private static Device last;

    /** The timers of the app's screens and services stop, as their threads do when its process ends; no code of the app runs. */
    private void stopTimers() {
        List<Object> parts = new ArrayList<>();
        for (ActivityController<? extends Activity> screen : stack) parts.add(screen.get());
        for (ServiceController<? extends Service> service : services.values()) parts.add(service.get());
        for (Object part : parts) {
            for (Class<?> type = part.getClass(); type != null; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (field.getType() != Timer.class || Modifier.isStatic(field.getModifiers())) continue;
                    Timer timer = ReflectionHelpers.getField(part, field.getName());
                    if (timer != null) timer.cancel();
                }
            }
        }
    }

    /**
     * The app's process starts anew (a new Device, or the device's boot): what the last one left in this JVM ends with
     * it. Its background tasks finish and their results go nowhere, no redirect is under way, and it has no shell
     * console yet (one left behind can wait for good on an answer that Robolectric's reset of its looper dropped).
     */
    private static void newProcess() {
        CountDownLatch tasks = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(tasks::countDown);
        try {
            tasks.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Handler results = ReflectionHelpers.getStaticField(AsyncTask.class, "sHandler");
        if (results != null) results.removeCallbacksAndMessages(null);
        ContextUtils.redirectFrom = null;
        ContextUtils.redirectTo = null;
        ReflectionHelpers.setStaticField(ShellCommandController.class, "console", null);
        ReflectionHelpers.setStaticField(Shell.SU.class, "console", null); // the shell library's su console (it answers the root check)
    }

    /**
     * The page's script calls a method of the JavaScript interface the app registered on its WebView as
     * {@code android}, with its argument (a JSON text) if it has one. Start prints what the app sends back to the
     * page (PageWebView). In GeckoView the extension's content script (messaging_bus.js) gives the page that
     * interface: the call is posted on its port as {method, data}, and what the app posts back is printed.
     */
    public void page(String method, String argument) throws Exception {
        View browser = null;
        for (View root : roots()) { // the top-most window's
            View found = browser(root);
            if (found != null) browser = found;
        }
        if (browser instanceof GeckoView) {
            GeckoSession session = ((GeckoView) browser).getSession();
            WebExtension.Port port = session == null ? null : session.getWebExtensionController().extensionPort("messaging_bus");
            if (port == null) { System.out.println("! no page port 'messaging_bus'"); return; }
            port.setDelegate(toPage);
            port.postMessage(new JSONObject().put("method", method).put("data", argument == null ? JSONObject.NULL : argument));
            return;
        }
        Object android = browser == null ? null : shadowOf((WebView) browser).getJavascriptInterface("android");
        if (android == null) { System.out.println("! no page interface 'android'"); return; }
        for (Method called : android.getClass().getMethods()) {
            if (!called.getName().equals(method) || called.getParameterCount() != (argument == null ? 0 : 1)) continue;
            try {
                if (argument == null) called.invoke(android);
                else called.invoke(android, argument);
            } catch (InvocationTargetException e) {
                System.out.println("! " + e.getCause());
            }
            return;
        }
        System.out.println("! no page method '" + method + "'" + (argument == null ? "" : " with an argument"));
    }

    /** The page's end of GeckoView's extension port: prints what the app posts to the page. */
    private static final WebExtension.PortDelegate toPage = new WebExtension.PortDelegate() {
        @Override
        public void onPortMessage(Object message, WebExtension.Port port) {
            System.out.println("   (to the page: " + message + ")");
        }

        @Override
        public void onDisconnect(WebExtension.Port port) {
        }
    };

    private static View browser(View view) {
        if (view instanceof WebView || view instanceof GeckoView) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = browser(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A WebView gets the frame its layout gives it on a device, its parent's size (Robolectric's WebView hands
     * setFrame to a provider that keeps none).
     */
    private static void frameWebViews(View view) {
        if (view instanceof WebView && view.getWidth() == 0 && view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            ReflectionHelpers.setField(view, "mRight", view.getLeft() + parent.getWidth());
            ReflectionHelpers.setField(view, "mBottom", view.getTop() + parent.getHeight());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) frameWebViews(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The WebView of the start (its @Config): prints what the app sends to the page, the scripts it runs and the URLs it loads. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            super.evaluateJavascript(script, callback);
            System.out.println("   (to the page: " + script + ")");
        }

        @Implementation
        @Override
        protected void loadUrl(String url) {
            super.loadUrl(url);
            System.out.println("   (the page loads " + url + ")");
        }
    }

    /** The request code of each screen that was started for a result, which goes back to the screen below it. */
    private final java.util.Map<Activity, Integer> requestCodes = new java.util.HashMap<>();

    private final java.util.Map<String, ServiceController<? extends Service>> services = new java.util.LinkedHashMap<>();
    private int serviceStarts;

    /** A service the app starts: created once, then each start hands it the intent, as Android does. */
    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        if (name == null) return;
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            try {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent);
            } catch (ClassNotFoundException e) {
                System.out.println("! no service " + name);
                return;
            }
            services.put(name, controller);
            ServiceController<? extends Service> created = controller;
            quietly(created::create);
            System.out.println("   (service started: " + name + ")");
        }
        ServiceController<? extends Service> started = controller;
        quietly(() -> started.withIntent(intent).startCommand(0, ++serviceStarts));
    }

    /** A service the app started, or null. */
    public Service service(Class<? extends Service> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        return controller == null ? null : controller.get();
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) { systemScreen(intent); return; }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            System.out.println("! no activity " + component.getClassName());
            return;
        }
        Integer requestCode = null; // Activity.startActivityForResult's code, if the screen below started it for a result
        for (ShadowActivity.IntentForResult asked; !stack.isEmpty() && (asked = shadowOf(stack.peek().get()).getNextStartedActivityForResult()) != null; ) {
            if (asked.intent == intent && asked.requestCode >= 0) requestCode = asked.requestCode;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                ActivityController<? extends Activity> old = stack.pop();
                quietly(() -> old.pause().stop().destroy());
            }
        } else if (!stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.peek();
            quietly(() -> below.pause().stop());
        }
        Intent started = new Intent(intent).setComponent(component);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, started);
        if (requestCode != null && !stack.isEmpty()) requestCodes.put(controller.get(), requestCode);
        stack.push(controller);
        quietly(controller::setup);
    }

    /**
     * A system screen the app opens (a permission or settings page): the person at the device grants what it
     * asks for and comes back to the app.
     */
    private void systemScreen(Intent intent) {
        String action = String.valueOf(intent.getAction());
        if (action.equals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)) {
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        } else if (action.equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
            ShadowSettings.setCanDrawOverlays(true);
        } else if (action.equals(Settings.ACTION_MANAGE_WRITE_SETTINGS)) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        } else if (action.equals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)) {
            allFilesAccess(AppOpsManager.MODE_ALLOWED);
        }
        System.out.println("   (system screen " + action + ": the person grants it and returns)");
        systemScreens.add(action);
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.peek();
            quietly(() -> below.pause().resume());
        }
    }

    /** The app's all-files access (Environment.isExternalStorageManager), as the system's screen sets it. */
    private void allFilesAccess(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    /** The actions of the system screens the app opened, in order. */
    public final List<String> systemScreens = new ArrayList<>();

    private int broadcasts;

    /** A broadcast the app sent that none of its own receivers takes: it is for another app, such as the vendor's system app. */
    private void broadcast(Intent intent) {
        if (!app.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()
                || shadowOf(app).getRegisteredReceivers().stream().anyMatch(receiver -> receiver.intentFilter.hasAction(intent.getAction()))) return;
        System.out.println("   (broadcast " + intent.getAction() + (intent.getExtras() == null ? "" : " " + intent.getExtras()) + ")");
    }

    /** The system's permission prompt: the person at the device allows what the app asks for. */
    private void answerPermissionRequest() {
        Activity activity = top();
        if (activity == null) return;
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) return;
        answered = request;
        shadowOf(app).grantPermissions(request.requestedPermissions);
        System.out.println("   (permissions allowed: " + String.join(", ", request.requestedPermissions) + ")");
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
    }

    /**
     * Plugs in a USB device with these vendor and product ids. Its serial port sends the bytes of the given file
     * (the UsbSerial stand-in reads the file named by stubs.usbserial.input), or nothing without one.
     */
    public UsbDevice plugUsb(int vendorId, int productId, File serialInput) {
        if (serialInput != null) System.setProperty("stubs.usbserial.input", serialInput.getAbsolutePath());
        UsbDevice usb = new UsbDevice.Builder("/dev/bus/usb/001/00" + (usbCount++ + 2), vendorId, productId, 0, 0, 0,
                "USB", "USB serial", "1.0", new UsbConfiguration[0], "0001", false, false, false, false, false)
                .build(new android.hardware.usb.IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usb, false);
        System.out.println("   (USB device plugged in: " + usb.getDeviceName() + " " + vendorId + ":" + productId
                + (serialInput == null ? "" : ", sending " + serialInput) + ")");
        return usb;
    }

    private int usbCount;

    /**
     * A tag with this id (hex bytes, e.g. 04:A2:1F:7C) is held to the device's reader. The reader of a Philips, ProDvx
     * or Gardatix display sends its vendor's broadcast with the id in hex digits; on any other the system's NFC
     * service hands the tag to the screen in front: to its reader callback (reader mode) or as the tag intent
     * (foreground dispatch).
     */
    public void nfc(String id) {
        String hex = id.replace(":", "").toLowerCase(Locale.ROOT);
        String[] broadcast = ManufacturerUtils.isPhilips() ? new String[]{ViewWebAppActivity.ACTION_NFC_PHILIPS, ViewWebAppActivity.ACTION_NFC_PHILIPS_EXTRA_MESSAGE}
                : ManufacturerUtils.isProDvx() ? new String[]{ViewWebAppActivity.ACTION_NFC_PRODVX, ViewWebAppActivity.ACTION_NFC_PRODVX_NFC_EXTRA_MESSAGE}
                : ManufacturerUtils.isGardatix() ? new String[]{ViewWebAppActivity.ACTION_NFC_GARDATIX, ViewWebAppActivity.ACTION_NFC_GARDATIX_NFC_EXTRA_MESSAGE} : null;
        if (broadcast != null) {
            app.sendBroadcast(new Intent(broadcast[0]).putExtra(broadcast[1], hex));
            System.out.println("   (NFC tag " + id + ": broadcast " + broadcast[0] + ")");
            return;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        Tag tag = Tag.createMockTag(bytes, new int[0], new Bundle[0], 0L);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app);
        Activity front = top();
        if (shadowOf(adapter).isInReaderMode()) {
            shadowOf(adapter).dispatchTagDiscovered(tag);
        } else if (front != null && shadowOf(adapter).getEnabledActivity() == front) {
            stack.peek().newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, bytes));
        } else {
            front = null;
        }
        System.out.println("   (NFC tag " + id + (front == null ? ": no screen reads it)" : ": to " + front.getClass().getSimpleName() + ")"));
    }

    /** The system's USB service as the app sees it, noting each permission prompt the app opens. */
    private void watchUsbPermissionRequests() {
        android.os.Binder binder = (android.os.Binder) ServiceManager.getService(Context.USB_SERVICE);
        IUsbManager service = IUsbManager.Stub.asInterface(binder);
        binder.attachInterface((IUsbManager) Proxy.newProxyInstance(IUsbManager.class.getClassLoader(), new Class<?>[]{IUsbManager.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("requestDevicePermission")) {
                        synchronized (usbRequests) {
                            usbRequests.add(args);
                        }
                        return null;
                    }
                    return method.invoke(service, args);
                }), IUsbManager.class.getName());
    }

    /** The system's USB permission prompt: the person at the device allows the app to use the device. */
    private void answerUsbPermissionRequest() {
        Object[] request;
        synchronized (usbRequests) {
            if (usbRequests.isEmpty()) return;
            request = usbRequests.remove(0);
        }
        UsbDevice usb = (UsbDevice) request[0];
        ((UsbManager) app.getSystemService(Context.USB_SERVICE)).grantPermission(usb, (String) request[1]);
        System.out.println("   (USB permission allowed: " + usb.getDeviceName() + ")");
        try {
            ((android.app.PendingIntent) request[2]).send(app, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, usb)
                    .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        } catch (android.app.PendingIntent.CanceledException e) {
            System.out.println("! " + e);
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    private static List<View> roots() {
        List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        List<View> shown = new ArrayList<>();
        for (View v : views) if (v.getVisibility() == View.VISIBLE && v.isAttachedToWindow()) shown.add(v);
        return shown;
    }

    private static View topRoot() {
        List<View> roots = roots();
        return roots.isEmpty() ? null : roots.get(roots.size() - 1);
    }

    /**
     * A view of the top-most window by its id name, its text or its hint (dialogs first); a list that holds more
     * than the screen shows is scrolled through to find it, as a person would.
     */
    public View find(String name, boolean textField) {
        View found = findShown(name, textField);
        List<View> roots = roots();
        for (int r = roots.size() - 1; r >= 0 && found == null; r--) {
            AbsListView list = list(roots.get(r));
            for (int i = 0; list != null && found == null && i < list.getCount(); i += Math.max(1, list.getChildCount() - 1)) {
                list.setSelection(i);
                step();
                found = findShown(name, textField);
            }
        }
        return found;
    }

    private View findShown(String name, boolean textField) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), name, textField);
            if (found != null) return found;
        }
        return null;
    }

    private static AbsListView list(View view) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof AbsListView) return (AbsListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AbsListView list = list(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    private View find(View view, String name, boolean textField) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view.getId() != View.NO_ID && (!textField || view instanceof EditText)) {
            try {
                if (view.getResources().getResourceEntryName(view.getId()).equals(name)) return view;
            } catch (RuntimeException ignored) {
            }
        }
        if (view instanceof TextView && (!textField || view instanceof EditText)) {
            TextView text = (TextView) view;
            if (text.getText().toString().trim().equalsIgnoreCase(name)
                    || (text.getHint() != null && text.getHint().toString().trim().equalsIgnoreCase(name))) return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), name, textField);
                if (found != null) return found;
            }
        }
        return null;
    }

    public void printScreen() {
        Activity activity = top();
        String name = activity == null ? "(no activity)" : activity.getClass().getSimpleName();
        System.out.println("== " + name);
        List<View> roots = roots();
        for (View root : roots) printTexts(root);
        if (roots.isEmpty()) return;
        int width = app.getResources().getDisplayMetrics().widthPixels, height = app.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (View root : roots) {
            Rect at = new Rect(); // where the window manager puts the window: a dialog in the middle of the screen
            int gravity = root.getLayoutParams() instanceof WindowManager.LayoutParams ? ((WindowManager.LayoutParams) root.getLayoutParams()).gravity : 0;
            Gravity.apply(gravity, root.getWidth(), root.getHeight(), new Rect(0, 0, width, height), at);
            canvas.save();
            canvas.translate(at.left, at.top);
            root.draw(canvas);
            canvas.restore();
        }
        if (screens == null) return;
        File file = new File(screens, String.format("%03d-%s.png", ++screenCount, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("   (saved " + file.getPath() + ")");
        } catch (Exception e) {
            System.out.println("! " + e);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().toString().trim();
            if (shown.isEmpty() && view instanceof EditText && text.getHint() != null) shown = "(" + text.getHint() + ")";
            if (!shown.isEmpty()) {
                String id = "";
                if (view.getId() != View.NO_ID) {
                    try {
                        id = "[" + view.getResources().getResourceEntryName(view.getId()) + "] ";
                    } catch (RuntimeException ignored) {
                    }
                }
                System.out.println("   " + id + shown.replace("\n", " / "));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }

    private static void quietly(Runnable action) {
        try {
            action.run();
        } catch (RuntimeException e) {
            System.out.println("! " + e);
            e.printStackTrace(System.out);
        }
    }
}
