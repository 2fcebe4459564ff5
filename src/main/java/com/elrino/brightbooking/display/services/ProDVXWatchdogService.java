/*
 * Runs a foreground service that keeps a hardware watchdog fed only while the app keeps reporting
 * in, so a stalled app leaves the device to reboot. The static trigger methods send an event name
 * and a timeout as intent extras. onStartCommand stores these as lastEvent, lastTriggerAt and
 * timeout. On its first call it also disables the system watchdog for the running Android version,
 * builds the notification and starts feedRunnable. feedRunnable repeats every 15 seconds on
 * feedHandler and compares the clock with lastTriggerAt plus 110% of timeout. It feeds the
 * watchdog only before that deadline and shows the state in the foreground notification.
 */
package com.elrino.brightbooking.display.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.android.control.RkWatchdog;
import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.activities.general.StartActivity;
import com.elrino.brightbooking.display.api.retrofit.RetrofitWrapper;
import com.elrino.brightbooking.display.device.prodvx.IApiDefinitionDeviceProDvxNonRooted;
import com.elrino.brightbooking.display.special.ShellCommandController;
import com.elrino.brightbooking.display.utils.ManufacturerUtils;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProDVXWatchdogService extends Service {

    /**
     * Event names serve both as intent extra values and as switch labels in feedRunnable; if
     * lastEvent holds any other string, the default branch runs.
     */
    private static final String WATCHDOG_EVENT_HEARTBEAT = "WATCHDOG_EVENT_HEARTBEAT";
    private static final String WATCHDOG_EVENT_EXIT = "WATCHDOG_EVENT_EXIT";
    private static final String WATCHDOG_EVENT_STOP = "WATCHDOG_EVENT_STOP";
    private static final String WATCHDOG_EVENT_POSTPONE = "WATCHDOG_EVENT_POSTPONE";
    private static final String WATCHDOG_EVENT_WAITING_FOR_ACTIVATION = "WATCHDOG_EVENT_WAITING_FOR_ACTIVATION";

    /**
     * 3,600,000 ms. triggerPostpone uses one hour, triggerExit two and triggerWaitingForActivation
     * twelve.
     */
    private static final int oneHourDuration = 60 * 60 * 1000;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    private RkWatchdog watchdogAndroid8Or9;
    private ProDVXWatchdogAndroidOther watchdogAndroidR23;
    private boolean initialized = false;

    /**
     * Starts at creation time, so before any event arrives the deadline counts from when the
     * service object was built.
     */
    private Date lastTriggerAt = new Date();
    private String lastEvent = "unknown";
    /**
     * Milliseconds granted after lastTriggerAt; each incoming event replaces it with its timeout
     * extra.
     */
    private int timeout = 5 * 60 * 1000; // 5 minutes

    /**
     * First runs one second after initialization, then posts itself again every 15 seconds on
     * feedHandler.
     */
    private final Runnable feedRunnable = new Runnable() {
        @SuppressLint("DefaultLocale")
        public void run() {
            // Create feed debug notification content
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
            SimpleDateFormat timeOnlyFormat = new SimpleDateFormat("HH:mm");

            Calendar c1 = Calendar.getInstance();
            c1.setTime(lastTriggerAt);

            Calendar c2 = Calendar.getInstance();
            c2.setTime(lastTriggerAt);
            // The deadline is lastTriggerAt plus 110% of timeout. A heartbeat at 12:00:00 with a
            // 60000 ms timeout adds 66000 ms, so the deadline is 12:01:06.
            c2.add(Calendar.MILLISECOND, (int)(timeout * 1.1));

            String content = timeFormat.format(new Date()) + " | ";
            // Checked against the current clock on every run; once true, it stays true until a new
            // event moves lastTriggerAt.
            boolean isTimedOut = (new Date()).after(c2.getTime());

            switch (lastEvent) {
                case WATCHDOG_EVENT_HEARTBEAT:
                    content += "Last heartbeat: " + timeFormat.format(c1.getTime());

                    if (isTimedOut) {
                        content += " | TIMED OUT";
                    } else {
                        content += " (times out at " + timeFormat.format(c2.getTime()) + ")";
                    }
                    break;
                case WATCHDOG_EVENT_EXIT:
                    content += "Exited, reboots at " + timeOnlyFormat.format(c2.getTime());
                    break;
                // triggerStop sends a timeout of 0, so the deadline equals the stop time and
                // feeding ends on the next run.
                case WATCHDOG_EVENT_STOP:
                    content += "Stopped, reboots around " + timeOnlyFormat.format(c2.getTime()) + " + 45 seconds";
                    break;
                case WATCHDOG_EVENT_POSTPONE:
                    content += "Postponed, reboots at " + timeOnlyFormat.format(c2.getTime());
                    break;
                case WATCHDOG_EVENT_WAITING_FOR_ACTIVATION:
                    content += "Waiting for activation, reboots at " + timeOnlyFormat.format(c2.getTime());
                    break;
                // Reached with the initial "unknown" value. Resetting timeout only moves the
                // deadlines computed on later runs, because c2 is already set for this one.
                default:
                    // ⚠️⚠️⚠️ If the lastEvent variable is lost, then set the timeout value to the default in the case service gets restarted without a event
                    timeout = (5 * 60 * 1000);

                    content += "Unknown, times out at " + timeOnlyFormat.format(c2.getTime());

                    break;
            }

            // Feeding is chosen by SDK level and must match the object created in onStartCommand.
            // Levels 26 to 28 use watchdogAndroid8Or9. Other levels use watchdogAndroidR23 only
            // when the same manufacturer check passes; otherwise nothing is fed.
            if (!isTimedOut) {
                // Only kick watchdog if the timeout hasn't expired
                // This makes the watchdog restart the device if all goes wrong
                switch (Build.VERSION.SDK_INT) {
                    case 26:
                    case 27:
                        watchdogAndroid8Or9.GetFoodToDog();
                        break;

                    case 28:
                        watchdogAndroid8Or9.GetFoodToDog();
                        break;

                    default:
                        if (ManufacturerUtils.isProDvxWithProDvxApiSupportR23Series()) {
                            watchdogAndroidR23.GetFoodToDog();
                        }
                        break;
                }
            } else {
                Log.w("brightbooking-watchdog", "Timed out, waiting for automatic reboot to kick in");
            }

            Log.w("brightbooking-watchdog", "Notification content: " + content + " (timed out = " + isTimedOut + ")");

            notificationBuilder.setContentText(content);
            // Id 1 is the same id passed to startForeground, so each update replaces the text of
            // the foreground notification.
            notificationManager.notify(1, notificationBuilder.build());

            // Rescheduled whether or not the deadline has passed, so the notification keeps
            // updating after a timeout.
            feedHandler.postDelayed(this, 15000);
        }
    };
    private Handler feedHandler;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i("brightbooking-watchdog", "Creating ProDVX watchdog service");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts this START_STICKY service, so both extra
        // reads are guarded.
        if (intent != null) {
            if (intent.getStringExtra("origin") != null) {
                Log.i("brightbooking-watchdog", "Receiving start command from origin " + intent.getStringExtra("origin"));
            }
        }

        // Setup runs once per service instance; later start commands only update the event state
        // below.
        if (!initialized) {
            initialized = true;
            Log.i("brightbooking-watchdog", "Initializing");

            notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            // Disable default watchdog on different OS versions
            ShellCommandController shellCommandController = new ShellCommandController();

            // Setup differs by SDK level. On 26 and 27, /dev/watchdog is opened to all users and
            // the bootmonitor process found through su is killed. On 28, watchdogd is stopped.
            // Later levels ask the ProDVX API to disable the watchdog when the device supports it.
            switch (Build.VERSION.SDK_INT) {
                case 26:
                case 27:
                    watchdogAndroid8Or9 = new RkWatchdog();
                    Log.i("brightbooking-watchdog", "Android 8/8.1, system watchdog process should be killed");
                    shellCommandController.addToQueue("chmod 666 /dev/watchdog");
                    // Runs synchronously through su and parses the ps output; if no bootmonitor
                    // line is found, the pid is null and the queued command becomes "kill -15
                    // null".
                    String watchdogPid = proDvxCommandGetPid(proDvxCommandWithResult("busybox ps -ef|grep bootmonitor"));
                    Log.i("brightbooking-watchdog", "System watchdog found with pid " + watchdogPid + ", killing it now");
                    shellCommandController.addToQueue("kill -15 " + watchdogPid);
                    break;

                case 28:
                    watchdogAndroid8Or9 = new RkWatchdog();
                    Log.i("brightbooking-watchdog", "Android 9, system watchdog can be stopped via shell command");
                    shellCommandController.addToQueue("stop watchdogd");
                    break;

                default:
                    if (ManufacturerUtils.isProDvxWithProDvxApiSupportR23Series()) {
                        watchdogAndroidR23 = new ProDVXWatchdogAndroidOther(shellCommandController);
                        Log.i("brightbooking-watchdog", "ProDVX device which support the ProDVX API, so system watchdog can be stopped via the API");
                        // A failed disable is logged but not retried.
                        RetrofitWrapper.CreateWithProDvxNonRootedAuthenticationInterceptor()
                                .create(IApiDefinitionDeviceProDvxNonRooted.class)
                                .DisableWatchdog()
                                .enqueue(new Callback<Void>() {
                                    @Override
                                    public void onResponse(Call<Void> call, Response<Void> response) {
                                        if (!response.isSuccessful()) {
                                            Log.e("brightbooking-watchdog", "Disabling system watchdog failed with status " + response.code());
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<Void> call, Throwable t) {
                                        Log.e("brightbooking-watchdog", "Disabling system watchdog failed", t);
                                    }
                                });
                    }
                    break;
            }

            // Notification channels exist only from API 26, and the builder below refers to
            // NOTIFICATION_CHANNEL_ID.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel();
            }

            Intent notificationIntent = new Intent(this, StartActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_MUTABLE);

            notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle("Watchdog Service")
                    .setContentText("Starting up watchdog")
                    .setSmallIcon(R.drawable.logo_white)
                    .setContentIntent(pendingIntent)
                    .setSound(null);

            Notification notification = notificationBuilder.build();

            // Start service as foreground (visible notification)
            startForeground(1, notification);

            // Bound to the looper of the calling thread, which is the main thread for
            // onStartCommand; feedRunnable posts back to it.
            feedHandler = new Handler();
            feedHandler.postDelayed(feedRunnable, 1000);
        }

        // Each event restarts the countdown from now with its own timeout. A missing timeout extra
        // falls back to 10000 ms, which gives an 11-second deadline after the 1.1 factor.
        if (intent != null && intent.getStringExtra("event") != null) {
            String event = intent.getStringExtra("event");
            timeout = intent.getIntExtra("timeout", (10 * 1000));

            Log.i("brightbooking-watchdog", "Event incoming: " + event);

            lastTriggerAt = new Date();

            // Only changes are logged; repeated heartbeats still refresh lastTriggerAt and
            // timeout.
            if (!event.equals(lastEvent)) {
                Log.i("brightbooking-watchdog", "Event changed from " + lastEvent + " to " + event + ", timeout is setted to " + timeout + "ms");
            }

            lastEvent = event;
        }

        // Asks the system to recreate the service after it is killed; the new instance starts with
        // lastEvent set to "unknown".
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding is not supported.
        return null;
    }

    private static final String NOTIFICATION_CHANNEL_ID = "NOTIFICATION_CHANNEL_ID_V2";

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "NOTIFICATION_CHANNEL", NotificationManager.IMPORTANCE_DEFAULT);
        // Sound is cleared on the channel as well as on the builder, so the 15-second updates play
        // no sound.
        channel.setSound(null, null);

        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Returns the trimmed text before the first "r" on the last line that mentions
     * /system/bin/bootmonitor, or null when no line matches. For a line "  1234 root ...
     * /system/bin/bootmonitor" this gives "1234".
     */
    private String proDvxCommandGetPid(String cmdResponse) {
        String pid = null;

        String[] lines = cmdResponse.split("\n");
        int bootMonitorLineNumber = -1;

        for (int i = 0; i < lines.length; i++) {
            if (lines[i].contains("/system/bin/bootmonitor")) {
                bootMonitorLineNumber = i;
            }
        }

        if (bootMonitorLineNumber != -1) {
            String line = lines[bootMonitorLineNumber];

            pid = line.substring(0, line.indexOf("r")).trim();
        }

        return pid;
    }

    /**
     * Runs one command in a root shell by writing the command and then exit to su's stdin. It
     * reads stdout until end of stream, which arrives when the shell exits. Returns the collected
     * text, or whatever had been read before an exception; stderr is not read.
     */
    public String proDvxCommandWithResult(String command) {
        String result = "";

        Process su = null;
        DataOutputStream dateOutputStream = null;

        try {
            su = Runtime.getRuntime().exec("su");

            dateOutputStream = new DataOutputStream(su.getOutputStream());

            dateOutputStream.writeBytes(command + "\n");
            dateOutputStream.flush();

            dateOutputStream.writeBytes("exit\n");
            dateOutputStream.flush();

            InputStream inputStream = su.getInputStream();
            byte[] buffer = new byte[1000];
            int bytesRead;

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                result += new String(buffer, 0, bytesRead);
            }

            inputStream.close();

            dateOutputStream.flush();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (dateOutputStream != null) {
                    dateOutputStream.close();
                }

                if (su != null) {
                    // exitValue throws IllegalThreadStateException while su is still running; in
                    // that case the process is destroyed.
                    su.exitValue();
                }
            } catch(IllegalThreadStateException exception) {
                su.destroy();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Callers must send heartbeats more often than 1.1 × timeoutNextMs, or feeding stops and the
     * device is left to reboot.
     */
    public static void triggerHeartbeat(Context context, int timeoutNextMs) {
        trigger(context, WATCHDOG_EVENT_HEARTBEAT, timeoutNextMs);
    }

    /**
     * inApp lets the exit event through even when the watchdog service setting is off. The
     * two-hour timeout gives a deadline 2 h 12 min after the call.
     */
    public static void triggerExit(Context context, boolean inApp) {
        trigger(context, WATCHDOG_EVENT_EXIT, (2 * oneHourDuration), inApp);
    }

    /**
     * Twelve hours, so the deadline falls 13 h 12 min after the call.
     */
    public static void triggerWaitingForActivation(Context context) {
        trigger(context, WATCHDOG_EVENT_WAITING_FOR_ACTIVATION, (12 * oneHourDuration));
    }

    public static void triggerStop(Context context) {
        trigger(context, WATCHDOG_EVENT_STOP, 0);
    }

    public static void triggerPostpone(Context context) {
        // One hour, so the deadline falls 66 minutes after the call.
        trigger(context, WATCHDOG_EVENT_POSTPONE, oneHourDuration);
    }

    private static void trigger(Context context, String event, int timeout) {
        trigger(context, event, timeout, false);
    }

    /**
     * Sends the event with startService, which starts the service if needed and delivers it to
     * onStartCommand. Nothing is sent when the manufacturer setting is off and inApp is false.
     */
    private static void trigger(Context context, String event, int timeout, boolean inApp) {
        if (inApp || ManufacturerUtils.isProDvxWatchdogServiceEnabled(context)) {
            Log.i("brightbooking-watchdog", "Trigger " + event + " with timeout " + timeout);

            Intent intent = new Intent(context, ProDVXWatchdogService.class);
            intent.putExtra("origin", "trigger " + event);
            intent.putExtra("event", event);
            intent.putExtra("timeout", timeout);
            context.startService(intent);
        }
    }

}
