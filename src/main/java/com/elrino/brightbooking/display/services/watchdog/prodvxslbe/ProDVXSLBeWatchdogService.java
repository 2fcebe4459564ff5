/*
 * Foreground service that keeps a watchdog session on the ProDVX SLBe device API in step with app
 * events delivered as start intents. onStartCommand sets up once: the Retrofit API, the
 * notification channel, the foreground notification and a Handler loop. After that it records each
 * incoming event and timeout. When the event name changes, handleEventChange maps it to configure,
 * stop or feed calls on the device. feedRunnable runs every 15 seconds, feeds the device only
 * while the last event is a heartbeat that has not timed out, and rewrites the notification text.
 * onDestroy ends the loop and stops the device session.
 */
package com.elrino.brightbooking.display.services.watchdog.prodvxslbe;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.activities.general.StartActivity;
import com.elrino.brightbooking.display.api.retrofit.RetrofitWrapper;
import com.elrino.brightbooking.display.device.prodvx.IApiDefinitionProDvxSLBeWatchdog;
import com.elrino.brightbooking.display.device.prodvx.ProDvxSLBeWatchdogConfigureRequest;
import com.elrino.brightbooking.display.device.prodvx.ProDvxSLBeWatchdogFeedRequest;
import com.elrino.brightbooking.display.device.prodvx.ProDvxSLBeWatchdogStopRequest;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProDVXSLBeWatchdogService extends Service {
    private static final String NOTIFICATION_CHANNEL_ID = "NOTIFICATION_CHANNEL_SOFTWARE_WATCHDOG_V1";
    private static final int FEED_INTERVAL_MS = 15000;

    private IApiDefinitionProDvxSLBeWatchdog api;

    /**
     * Guards the one-time setup, since onStartCommand runs again for every start intent sent to
     * the same instance.
     */
    private boolean initialized = false;

    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;

    private Handler feedHandler;

    /**
     * Starts as "unknown" so the first real event differs from it and reaches handleEventChange.
     */
    private String lastEvent = "unknown";
    /**
     * Time of the latest event intent; together with timeout it gives the expiry that feedRunnable
     * checks.
     */
    private Date lastTriggerAt = new Date();
    /**
     * Milliseconds. Every event intent overwrites it, with 10000 when the extra is absent, so
     * 300000 only applies before any event arrives.
     */
    private int timeout = 300000;
    private static final String WATCHDOG_ACTION_RESTARTAPPLICATION = "RestartApplication";
    private static final String WATCHDOG_ACTION_REBOOT = "reboot";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("brightbooking-watchdog", "Creating ProDVX SLBe watchdog service");
    }

    @Override
    public int onStartCommand(Intent intent, int i, int j) {
        // The intent can be null when the system restarts a START_STICKY service, so every extra
        // read is null-guarded.
        if (intent != null && intent.getStringExtra("origin") != null) {
            Log.i("brightbooking-watchdog", "Receiving start command from origin "+intent.getStringExtra("origin"));
        }

        if (!initialized) {
            initialized = true;

            Log.i("brightbooking-watchdog", "Initializing");

            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            api = RetrofitWrapper.CreateWithProDvxSLBeWatchdogApi().create(IApiDefinitionProDvxSLBeWatchdog.class);

            createNotificationChannel();
            Intent notificationIntent = new Intent(this, StartActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_MUTABLE);

            notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle("SLBe Watchdog Service")
                    .setContentText("Starting up SLBe watchdog")
                    .setSmallIcon(R.drawable.logo_white)
                    .setContentIntent(pendingIntent)
                    .setSound(null);

            // feedRunnable calls notify with the same id 2, so its updates replace this foreground
            // notification rather than adding another.
            int NOTIFICATION_ID_SLBE_CHECK = 2;
            startForeground(NOTIFICATION_ID_SLBE_CHECK, notificationBuilder.build());

            // The no-argument Handler uses the calling thread's looper; the first feed check runs
            // 1000 ms after setup.
            feedHandler = new Handler();
            feedHandler.postDelayed(feedRunnable, 1000);
        }


        if (intent != null && intent.getStringExtra("event") != null) {
            String event = intent.getStringExtra("event");
            timeout = intent.getIntExtra("timeout", 10000);
            Log.i("brightbooking-watchdog", "Event incoming: " + event);
            lastTriggerAt = new Date();

            // A repeated event only refreshes lastTriggerAt and timeout; the device session is
            // configured again only when the event name changes.
            if (!event.equals(lastEvent)) {
                Log.i("brightbooking-watchdog", "Event changed from " + lastEvent + " to " + event + ", timeout is setted to " + timeout + "ms");
                handleEventChange(event);
            }

            lastEvent = event;
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (feedHandler != null) {
            feedHandler.removeCallbacks(feedRunnable);
        }
        stopWatchdogSessionApi();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private final Runnable feedRunnable = new Runnable() {
        @Override
        public void run() {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            String timeString = sdf.format(new Date())+" | ";
            // Adds a 10% margin: with timeout 10000 and a trigger at 12:00:00, expectedExpiry is
            // 12:00:11.
            long expectedExpiry = lastTriggerAt.getTime() + (long) (timeout * 1.1);
            boolean timedOut = System.currentTimeMillis() > expectedExpiry;
            String watchdogActionString;

            if ("WATCHDOG_EVENT_HEARTBEAT".equals(lastEvent)) {
                watchdogActionString = timeString + "Last heartbeat: " + sdf.format(lastTriggerAt);
                if (timedOut) {
                    watchdogActionString += " | TIMED OUT";
                }
            } else if ("WATCHDOG_EVENT_STOP".equals(lastEvent)) {
                watchdogActionString = timeString + "Stopped";
            } else if ("WATCHDOG_EVENT_EXIT".equals(lastEvent)) {
                watchdogActionString = timeString + "Exited";
            } else if ("WATCHDOG_EVENT_WAITING_FOR_ACTIVATION".equals(lastEvent)) {
                watchdogActionString = timeString + "Waiting for activation";
            } else if ("WATCHDOG_EVENT_POSTPONE".equals(lastEvent)) {
                watchdogActionString = timeString + "Postponed";
            } else {
                watchdogActionString = timeString + "Unknown";
            }

            // Only an on-time heartbeat sends a feed; after a timeout or any other event this loop
            // sends none.
            if ("WATCHDOG_EVENT_HEARTBEAT".equals(lastEvent) && !timedOut) {
                feedWatchdogApi();
            } else if (timedOut) {
                Log.w("brightbooking-watchdog", "Timed out, waiting for LED service to take action");
            }

            Log.d("brightbooking-watchdog", watchdogActionString);

            if (notificationBuilder != null) {
                notificationBuilder.setContentText(watchdogActionString);
                notificationManager.notify(2, notificationBuilder.build());
            }

            // Reschedules itself every FEED_INTERVAL_MS until onDestroy removes the callback.
            feedHandler.postDelayed(this, FEED_INTERVAL_MS);
        }
    };

    private void configureWatchdogSessionApi(int timeoutMs, String actionName) {
        if (api == null) return;
        String packageName = getApplicationContext().getPackageName();
        String componentName = packageName + ".activities.general.StartActivity";
        // Clamped to at least one second: 10000 ms gives "PT10S", and 500 ms gives 0, which is
        // raised to 1 ("PT1S"). The request body carries timeoutMs itself; the string goes to the
        // log.
        int timeoutSeconds = Math.max(1, (int)timeoutMs / 1000);
        String timeoutString = "PT" + timeoutSeconds + "S";

        Log.i("brightbooking-watchdog", "ConfigureWatchdogSession pkg=" + packageName + " timeout=" + timeoutString + " action=" + actionName);
        ProDvxSLBeWatchdogConfigureRequest body = new ProDvxSLBeWatchdogConfigureRequest(packageName, componentName, timeoutMs, actionName);
        // The call is enqueued asynchronously and its outcome is only logged, so the caller never
        // waits for the device.
        api.ConfigureWatchdogSession(body).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Log.d("brightbooking-watchdog", "ConfigureWatchdogSession: " + response.code());
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e("brightbooking-watchdog", "ConfigureWatchdogSession failed: " + t.getMessage());
            }
        });
    }

    private void feedWatchdogApi() {
        if (api == null) return;
        String packageName = getApplicationContext().getPackageName();
        ProDvxSLBeWatchdogFeedRequest body = new ProDvxSLBeWatchdogFeedRequest(packageName);
        api.FeedWatchdog(body).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Log.d("brightbooking-watchdog", "FeedWatchdog: " + response.code());
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e("brightbooking-watchdog", "FeedWatchdog failed: " + t.getMessage());
            }
        });
    }

    private void stopWatchdogSessionApi() {
        // The api null check lets onDestroy run safely on an instance that was never initialised.
        if (api == null) return;
        String packageName = getApplicationContext().getPackageName();
        Log.i("brightbooking-watchdog", "StopWatchdogSession pkg=" + packageName);
        ProDvxSLBeWatchdogStopRequest body = new ProDvxSLBeWatchdogStopRequest(packageName);
        api.StopWatchdogSession(body).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Log.d("brightbooking-watchdog", "StopWatchdogSession: " + response.code());
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e("brightbooking-watchdog", "StopWatchdogSession failed: " + t.getMessage());
            }
        });
    }

    /**
     * A heartbeat sets the device action to RestartApplication, and STOP ends the session. Exit,
     * waiting-for-activation and postpone set the reboot action and send one immediate feed, after
     * which feedRunnable sends no more. Any other name is only logged.
     */
    private void handleEventChange(String event) {
        switch (event) {
            case "WATCHDOG_EVENT_HEARTBEAT":
                configureWatchdogSessionApi(timeout, WATCHDOG_ACTION_RESTARTAPPLICATION);
                break;
            case "WATCHDOG_EVENT_STOP":
                stopWatchdogSessionApi();
                break;
            case "WATCHDOG_EVENT_EXIT":
            case "WATCHDOG_EVENT_WAITING_FOR_ACTIVATION":
            case "WATCHDOG_EVENT_POSTPONE":
                configureWatchdogSessionApi(timeout, WATCHDOG_ACTION_REBOOT);
                feedWatchdogApi();
                break;
            default:
                Log.w("brightbooking-watchdog", "Unhandled event: " + event);
        }
    }

    private void createNotificationChannel() {
        NotificationChannel channel = new NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                "SLBe Watchdog",
                NotificationManager.IMPORTANCE_DEFAULT
        );
        // Silences the channel; the notification builder also sets no sound.
        channel.setSound(null, null);

        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.createNotificationChannel(channel);
        }
    }
}
