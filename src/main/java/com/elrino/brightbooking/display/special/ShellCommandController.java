/*
 * Runs shell commands from a queue, one at a time on a background thread, through a shared console
 * that is created on first use and rebuilt when closed. Root availability is checked once and
 * cached in static fields, and that result decides whether the console is opened with su. Static
 * counters of created shells and successful commands are exposed for diagnostics. Callers queue
 * work through any addToQueue overload. Results and failures are only logged, never returned.
 */
package com.elrino.brightbooking.display.special;

import android.util.Log;

import com.jrummyapps.android.shell.CommandResult;
import com.jrummyapps.android.shell.Shell;
import com.jrummyapps.android.shell.ShellNotFoundException;

import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ShellCommandController {

    /**
     * Cached root check. It holds a real value only after HAS_ROOT_ACCESS_INITALIZED is true.
     */
    public static boolean HAS_ROOT_ACCESS = false;
    public static boolean HAS_ROOT_ACCESS_INITALIZED = false;
    /**
     * Counts only commands whose result was successful.
     */
    public static int COMMANDS_EXECUTED_AMOUNT = 0;
    public static int SHELLS_CREATED_AMOUNT = 0;

    /**
     * One thread with an unbounded queue, so commands submitted to this instance run strictly in
     * order and never overlap.
     */
    private final ThreadPoolExecutor threadPoolExecutor =
            new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    // We reuse a single console for all commands; it is recreated when closed.
    private static volatile Shell.Console console;

    /**
     * Get *Singleton* console.
     * Create if it does not exist (or is closed).
     */
    public static Shell.Console getConsole() {
        // Double-checked creation. The test without the lock covers the common case; the second
        // test under the lock ensures that two threads which both saw a null or closed console
        // create only one.
        if (ShellCommandController.console == null || ShellCommandController.console.isClosed())
        {
            synchronized (ShellCommandController.class) {
                if (ShellCommandController.console == null || ShellCommandController.console.isClosed())
                {
                    try {
                        if (hasRootAccess()) {
                            Log.d("brightbooking-root", "Creating console (with SU permissions)");

                            // The two builders differ only in useSU; both use the same watchdog
                            // setting.
                            ShellCommandController.console = new Shell.Console.Builder()
                                    .useSU()
                                    .setWatchdogTimeout(5)
                                    .build();
                        } else {
                            Log.d("brightbooking-root", "Creating console (without SU permissions)");

                            ShellCommandController.console = new Shell.Console.Builder()
                                    .setWatchdogTimeout(5)
                                    .build();
                        }
                        SHELLS_CREATED_AMOUNT++;
                    } catch (ShellNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ShellCommandController.console;
    }

    public static boolean hasRootAccess() {
        // Shell.SU.available() runs only on the first call. Later calls return the cached answer,
        // even if root access changes afterwards.
        if (!HAS_ROOT_ACCESS_INITALIZED) {
            HAS_ROOT_ACCESS = Shell.SU.available();
            HAS_ROOT_ACCESS_INITALIZED = true;
        }
        return HAS_ROOT_ACCESS;
    }

    /** Add list of commands to queue. */
    public void addToQueue(List<String> commands) {
        // Each command becomes its own queued task, in list order.
        addToQueue(commands.toArray(new String[0]));
    }
    /** Add list of commands to queue. */
    public void addToQueue(String ... commands) {
        for (String command : commands)
            addToQueue(command);
    }
    /** Add command to queue. */
    public void addToQueue(final String command) {
        // Commands run one at a time on a single worker thread.
        threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Make sure console is initialized. Might still be null if the shell could not be created.
                    Shell.Console console = getConsole();
                    // The command is dropped, not retried.
                    if (console == null) {
                        // The queue size counts tasks still waiting, not the one running now.
                        Log.d("brightbooking-root", "Console is not initialized/found (" + threadPoolExecutor.getQueue().size() + " left to execute)");
                        return;
                    }

                    // =============================================
                    // Execute command.
                    // =============================================

                    Date startDate = new Date();
                    Log.d("brightbooking-root", "Command starting: " + command + " (" + threadPoolExecutor.getQueue().size() + " left to execute)");
                    CommandResult result = console.run(command);
                    // Wall-clock time of console.run, in milliseconds.
                    long millisecondsToRun = new Date().getTime() - startDate.getTime();

                    // =============================================
                    // Handle result.
                    // =============================================

                    if (result.isSuccessful()) {
                        Log.d("brightbooking-root", "Command executed: " + command + ", took " + millisecondsToRun + " ms (" + threadPoolExecutor.getQueue().size() + " left to execute)");
                        COMMANDS_EXECUTED_AMOUNT++;
                    } else {
                        // Log error.
                        if (result.stderr.size() > 0) {
                            // The summary shows only the first stderr line. The loop below logs
                            // every line.
                            Log.d("brightbooking-root", "Command " + command + " failed with exit code " + result.exitCode + ", took " + millisecondsToRun + " ms (error: " + result.stderr.get(0) + ")");
                        } else {
                            Log.d("brightbooking-root", "Command " + command + " failed with exit code " + result.exitCode + ", took " + millisecondsToRun + " ms");
                        }

                        // Log all error lines.
                        for (String line : result.stderr)
                            Log.d("brightbooking-root", "- " + line);
                    }
                } catch (Throwable t) {
                    // Catching Throwable confines a failure to this command; the executor still
                    // runs the next queued one.
                    t.printStackTrace();
                    Log.d("brightbooking-root", "Command " + command + " failed because of unhandled exception.", t);
                }
            }
        });
    }
}
