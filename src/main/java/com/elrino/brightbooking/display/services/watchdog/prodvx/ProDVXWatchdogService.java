/*
 * Keeps a hardware watchdog fed from a foreground service, so the device reboots only when the app
 * stops sending events in time. The first start command picks a feeder by Android version and
 * disables that version's own system watchdog. It then posts a foreground notification and
 * schedules feedRunnable. Every start command with an "event" extra records the event name, its
 * timeout and the time it arrived. Every 15 seconds feedRunnable reads these three fields, feeds
 * the watchdog only while the last event is within its timeout plus 10%, and rewrites the
 * notification with the status.
 */
package com.elrino.brightbooking.display.services.watchdog.prodvx;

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
    private static final String NOTIFICATION_CHANNEL_ID = "NOTIFICATION_CHANNEL_ID_V2";
    private static final String NAME = "NOTIFICATION_CHANNEL";

    private Handler feedHandler;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Set only on Android 10 and later when one of the two ProDVX API checks passes; feedRunnable
     * repeats the same check before using it.
     */
    private ProDVXWatchdogAndroidOther watchdogAndroid; // for newer android devices
    /**
     * Set only on Android 8, 8.1 and 9, the same versions on which feedRunnable calls it.
     */
    private RkWatchdog watchdogAndroid8Or9;

    private boolean initialized = false;
    /**
     * Starts at construction time, so before any event arrives the deadline is measured from
     * service creation.
     */
    private Date lastTriggerAt = new Date();
    /**
     * "unknown" matches no case in feedRunnable, so until the first event the default branch
     * applies.
     */
    private String lastEvent = "unknown";
    /**
     * Replaced by each event's "timeout" extra, in milliseconds.
     */
    private int timeout = 5 * 60 * 1000; // 5 mins

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("brightbooking-watchdog", "Creating ProDVX watchdog service");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getStringExtra("origin") != null)
            Log.i("brightbooking-watchdog", "Receiving start command from origin " + intent.getStringExtra("origin"));
        // onStartCommand runs for every startService call, so setup happens once per service
        // instance and later calls only deliver events.
        if (!initialized) {
            initialized = true;
            Log.i("brightbooking-watchdog", "Initializing");
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            ShellCommandController shellCommandController = new ShellCommandController();
            switch (Build.VERSION.SDK_INT) {
                case Build.VERSION_CODES.O:
                case Build.VERSION_CODES.O_MR1:
                    watchdogAndroid8Or9 = new RkWatchdog();
                    Log.i("brightbooking-watchdog", "Android 8/8.1, system watchdog process should be killed");
                    shellCommandController.addToQueue("chmod 666 /dev/watchdog");
                    // Runs synchronously through su and returns the ps output at once, while the
                    // other commands here go onto the controller's queue.
                    String proDvxWatchdog = proDvxCommandWithResult("busybox ps -ef|grep bootmonitor");
                    String watchdogpid = proDvxCommandGetPid(proDvxWatchdog);
                    Log.i("brightbooking-watchdog", "System watchdog found with pid " + watchdogpid + ", killing it now");
                    shellCommandController.addToQueue("kill -15 " + watchdogpid);
                    break;
                case Build.VERSION_CODES.P:
                    watchdogAndroid8Or9 = new RkWatchdog();
                    Log.i("brightbooking-watchdog", "Android 9, system watchdog can be stopped via shell command");
                    shellCommandController.addToQueue("stop watchdogd");
                    break;
                case Build.VERSION_CODES.Q:
                default:
                    // for new android devices
                    if (ManufacturerUtils.isProDvxWithProDvxApiSupportR23Series() || ManufacturerUtils.isProDvxWithProDvxApiSupport10SFA()) {
                        watchdogAndroid = new ProDVXWatchdogAndroidOther(shellCommandController);
                        Log.i("brightbooking-watchdog", "ProDVX device which support the ProDVX API, so system watchdog can be stopped via the API");
                        // Asynchronous, so feeding starts whether or not the call succeeds; a
                        // failed disable is logged but not retried.
                        RetrofitWrapper.CreateWithProDvxNonRootedAuthenticationInterceptor().create(IApiDefinitionDeviceProDvxNonRooted.class).DisableWatchdog().enqueue(new Callback<Void>() {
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


            // foreground code
            createNotificationChannel();
            Intent notificationIntent = new Intent(this, StartActivity.class);
            int flag = PendingIntent.FLAG_MUTABLE;
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, flag);
            notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID).setContentTitle("Watchdog Service").setContentText("Starting up watchdog").setSmallIcon(R.drawable.logo_white).setContentIntent(pendingIntent).setSound(null);
            Notification notification = notificationBuilder.build();
            // Id 1 is shared with the notify call in feedRunnable, so each tick replaces the text
            // of this foreground notification.
            startForeground(1, notification);

            // handler
            feedHandler = new Handler();
            // The Handler binds to the looper of the thread running onStartCommand, the main
            // thread for a started service; the first tick comes after one second.
            feedHandler.postDelayed(feedRunnable, 1000);
        }

        if (intent != null && intent.getStringExtra("event") != null) {
            String receivedEvent = intent.getStringExtra("event");
            // A missing extra gives 10000 ms, so an event without "timeout" lets feeding stop
            // about 11 seconds later.
            timeout = intent.getIntExtra("timeout", 10000);
            Log.i("brightbooking-watchdog", "Event incoming: " + receivedEvent);
            // Refreshed even when the same event repeats, so repeated events keep pushing the
            // deadline forward.
            lastTriggerAt = new Date();
            if (!receivedEvent.equals(lastEvent))
                Log.i("brightbooking-watchdog", "Event changed from " + lastEvent + " to " + receivedEvent + ", timeout is setted to " + timeout + "ms");
            lastEvent = receivedEvent;
        }
        // START_STICKY lets the system recreate the service after it is killed and call this with
        // a null intent, which the null checks above handle.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void createNotificationChannel() {
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NAME, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setSound(null, null);
        getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }

    /**
     * Reposts itself at the end of every run, so once started it keeps ticking for the life of the
     * handler's looper.
     */
    private final Runnable feedRunnable = new Runnable() {
        public void run() {
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
            SimpleDateFormat timeFormatHoursOnly = new SimpleDateFormat("HH:mm");
            Calendar triggerAt = Calendar.getInstance();
            triggerAt.setTime(lastTriggerAt);
            Calendar timesOutAt = Calendar.getInstance();
            timesOutAt.setTime(lastTriggerAt);
            // Deadline is the last event time plus timeout × 1.1, truncated to whole milliseconds;
            // with the 10000 ms default, an event at 12:00:00 times out at 12:00:11.
            timesOutAt.add(Calendar.MILLISECOND, (int) (timeout * 1.1)); // 10% margin in timeout
            String notificationText = timeFormat.format(new Date()) + " | ";
            // True only once the current time is strictly after the deadline.
            boolean timedOut = new Date().after(timesOutAt.getTime());

            switch (lastEvent) {
                case "WATCHDOG_EVENT_EXIT":
                    notificationText += "Exited, reboots at " + timeFormatHoursOnly.format(timesOutAt.getTime());
                    break;
                case "WATCHDOG_EVENT_POSTPONE":
                    notificationText += "Postponed, reboots at " + timeFormatHoursOnly.format(timesOutAt.getTime());
                    break;
                case "WATCHDOG_EVENT_WAITING_FOR_ACTIVATION":
                    notificationText += "Waiting for activation, reboots at " + timeFormatHoursOnly.format(timesOutAt.getTime());
                    break;
                case "WATCHDOG_EVENT_STOP":
                    notificationText += "Stopped, reboots around " + timeFormatHoursOnly.format(timesOutAt.getTime()) + " + 45 seconds";
                    break;
                case "WATCHDOG_EVENT_HEARTBEAT":
                    notificationText += "Last heartbeat: " + timeFormat.format(triggerAt.getTime());
                    if (timedOut) {
                        notificationText += " | TIMED OUT";
                    } else {
                        notificationText += " (times out at " + timeFormat.format(timesOutAt.getTime()) + ")";
                    }
                    break;
                default:
                    // Resetting here affects the next tick only, because timesOutAt was already
                    // computed from the old value.
                    timeout = 5 * 60 * 1000; // 5 mins
                    notificationText += "Unknown, times out at " + timeFormatHoursOnly.format(timesOutAt.getTime());
            }

            // Once timed out, feeding stops, but the notification keeps updating and the runnable
            // keeps rescheduling, so a new event that arrives before the reboot resumes feeding.
            if (!timedOut) { // only trigger device functionality if not timed out
                switch (Build.VERSION.SDK_INT) {
                    case Build.VERSION_CODES.O: // android 8
                    case Build.VERSION_CODES.O_MR1: // android 8.1
                        watchdogAndroid8Or9.GetFoodToDog();
                        break;
                    case Build.VERSION_CODES.P: // android 9
                        watchdogAndroid8Or9.GetFoodToDog();
                        break;
                    case Build.VERSION_CODES.Q:
                    default:
                        if (ManufacturerUtils.isProDvxWithProDvxApiSupportR23Series() || ManufacturerUtils.isProDvxWithProDvxApiSupport10SFA()) {
                            watchdogAndroid.GetFoodToDog();
                        }
                        break;
                }
            } else {
                Log.w("brightbooking-watchdog", "Timed out, waiting for automatic reboot to kick in");
            }
            Log.w("brightbooking-watchdog", "Notification content: " + notificationText + " (timed out = " + timedOut + ")");
            notificationBuilder.setContentText(notificationText);
            notificationManager.notify(1, notificationBuilder.build());
            feedHandler.postDelayed(this, 15000); // check every 15 seconds
        }
    };

    /**
     * Scans every line for the full bootmonitor path and keeps the last match. The grep process's
     * own line holds only "bootmonitor", not the full path, so it is excluded. Returns null when
     * no line matches.
     */
    private String proDvxCommandGetPid(String message) {
        String[] lines = message.split("\n");
        String result = null;
        String firstGoodLine = null;

        for (int i = 0; i < lines.length; i++) {
            if (lines[i].contains("/system/bin/bootmonitor")) {
                firstGoodLine = lines[i];
            }
        }

        if (firstGoodLine != null) {
            // Cuts at the first "r", which always exists because the line contains "bootmonitor";
            // for "  412 root  0:00 /system/bin/bootmonitor" this gives "412".
            firstGoodLine = firstGoodLine.substring(0, firstGoodLine.indexOf("r")).trim(); // first column contains the pid, only get this value
            result = firstGoodLine;
        }

        return result;
    }

    /**
     * Starts a su shell, writes the command to its stdin and reads stdout in 1000-byte chunks
     * until end of stream, returning the collected text. Any exception is printed and whatever was
     * read so far is returned, possibly "". Stderr is never read.
     */
    public String proDvxCommandWithResult(String cmd) {
        String result = "";
        DataOutputStream dos = null;
        Process p = null;

        try {
            p = Runtime.getRuntime().exec("su");
            dos = new DataOutputStream(p.getOutputStream());
            dos.writeBytes(cmd + "\n");
            dos.flush();
            // Ending the shell after the command lets the read loop below reach end of stream
            // instead of blocking.
            dos.writeBytes("exit\n");
            dos.flush();
            InputStream in = p.getInputStream();
            byte[] re = new byte[1000];
            int read;
            while ((read = in.read(re)) != -1) {
                result = result + new String(re, 0, read);
            }
            in.close();
            dos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (dos != null)
                    dos.close();
                try {
                    if (p != null) p.exitValue();  // Will throw IllegalThreadStateException if still running
                } catch (IllegalThreadStateException e) {
                    p.destroy(); // Kill the process
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
