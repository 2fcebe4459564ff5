package com.elrino.start;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric the way a device runs it. The application class comes from the
 * manifest, then the LAUNCHER activity; every activity the app starts is started (the launcher's part), the
 * main looper runs with the clock moving on, and each time the screen changes its activity's name and texts
 * are printed and a PNG of it is saved. Commands come from standard input, one a line:
 *   tap ID|TEXT, longtap ID|TEXT, type ID|HINT TEXT..., back, key NAME (e.g. key ENTER), wait SECONDS, print, quit
 * Options (system properties, set by run.sh): start.platformUrl, start.manufacturer, start.model,
 * start.storage, start.screens, start.log. Only the host's part is here: no logic of the app.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private static final long STEP_MS = 100;

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Application app;
    private File screens;
    private int screenCount;
    private Object lastScreen;

    @Test
    public void run() throws Exception {
        if (System.getProperty("start.log") != null) ShadowLog.stream = System.out;
        if (System.getProperty("start.manufacturer") != null) ShadowBuild.setManufacturer(System.getProperty("start.manufacturer"));
        if (System.getProperty("start.model") != null) ShadowBuild.setModel(System.getProperty("start.model"));
        if (System.getProperty("start.storage") != null) {
            File storage = new File(System.getProperty("start.storage")).getAbsoluteFile();
            storage.mkdirs();
            ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        }
        screens = new File(System.getProperty("start.screens", "target/screens"));
        screens.mkdirs();

        app = RuntimeEnvironment.getApplication(); // MainApplication, from the manifest
        String url = System.getProperty("start.platformUrl");
        if (url != null) {
            int key = app.getResources().getIdentifier("shared_preferences_web_api_url", "string", app.getPackageName());
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(key), url).commit();
        }

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch(launcher);

        BlockingQueue<String> commands = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) commands.add(line);
            } catch (Exception ignored) {
            }
            commands.add("quit");
        });
        reader.setDaemon(true);
        reader.start();

        while (true) {
            String line = commands.poll(STEP_MS, TimeUnit.MILLISECONDS);
            if (line == null) {
                step();
                continue;
            }
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (!command(line)) break;
            step();
        }
        System.out.flush();
    }

    /** One command; false on quit. */
    private boolean command(String line) throws Exception {
        String[] parts = line.split("\\s+", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "quit":
                return false;
            case "wait":
                long until = (long) (Double.parseDouble(arg) * 1000);
                for (long t = 0; t < until; t += STEP_MS) {
                    Thread.sleep(5); // lets the app's background threads answer
                    step();
                }
                break;
            case "print":
                printScreen();
                break;
            case "tap":
            case "longtap": {
                View view = find(arg, false);
                if (view == null) { System.out.println("! no view '" + arg + "'"); break; }
                if (parts[0].equals("tap")) {
                    View clickable = view;
                    while (!clickable.isClickable() && clickable.getParent() instanceof View) clickable = (View) clickable.getParent();
                    if (!clickable.isClickable()) clickable = view;
                    clickable.performClick();
                } else {
                    view.performLongClick();
                }
                break;
            }
            case "type": {
                String[] target = arg.split("\\s+", 2);
                View view = find(target[0], true);
                if (!(view instanceof TextView)) { System.out.println("! no text field '" + target[0] + "'"); break; }
                ((TextView) view).setText(target.length > 1 ? target[1] : "");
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
    private void step() {
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        } catch (RuntimeException e) {
            System.out.println("! " + e);
            e.printStackTrace(System.out);
        }
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) launch(next);
        while (!stack.isEmpty() && (stack.peek().get().isFinishing() || stack.peek().get().isDestroyed())) {
            ActivityController<? extends Activity> done = stack.pop();
            quietly(() -> done.pause().stop().destroy());
            if (!stack.isEmpty()) quietly(() -> stack.peek().restart().resume());
        }
        Object screen = topRoot();
        if (screen != lastScreen) {
            lastScreen = screen;
            printScreen();
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) { System.out.println("! nothing handles " + intent); return; }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            System.out.println("! no activity " + component.getClassName());
            return;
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
        stack.push(controller);
        quietly(controller::setup);
    }

    private Activity top() {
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

    /** A view of the top-most window by its id name, its text or its hint (dialogs first). */
    private View find(String name, boolean textField) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), name, textField);
            if (found != null) return found;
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

    private void printScreen() {
        Activity activity = top();
        String name = activity == null ? "(no activity)" : activity.getClass().getSimpleName();
        System.out.println("== " + name);
        List<View> roots = roots();
        for (View root : roots) printTexts(root);
        if (roots.isEmpty()) return;
        View first = roots.get(0);
        int width = Math.max(1, first.getWidth()), height = Math.max(1, first.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (View root : roots) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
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
