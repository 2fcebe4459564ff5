/*
 * Shows a countdown screen before the device restarts, with an optional line saying why, chosen
 * from an int intent extra. onCreate reads the extras, fills in or hides the reason text and wires
 * the reboot-now button. onResume forces kiosk and screen on and starts a fresh timer; its ticks
 * update the remaining-seconds text and its finish calls reboot. onPause and the redirect callback
 * cancel that timer. reboot stores the current time in shared preferences, then after two seconds
 * asks the device layer to restart, taking a separate initial-reboot path when the initial flag is
 * set and the manufacturer check passes.
 */
package com.elrino.brightbooking.display.activities.management;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.elrino.brightbooking.display.R;
import com.elrino.brightbooking.display.activities._base.SidebarActivity;
import com.elrino.brightbooking.display.application.MainApplication;
import com.elrino.brightbooking.display.application.core.KioskMode;
import com.elrino.brightbooking.display.application.core.ScreenMode;
import com.elrino.brightbooking.display.device.DevicePhilips;
import com.elrino.brightbooking.display.device.helper.DeviceWrapper;
import com.elrino.brightbooking.display.special.IRedirectListener;
import com.elrino.brightbooking.display.utils.ContextUtils;
import com.elrino.brightbooking.display.utils.KioskUtils;
import com.elrino.brightbooking.display.utils.ManufacturerUtils;
import com.elrino.brightbooking.display.utils.SettingsUtils;

import java.util.Date;

public class RebootActivity extends SidebarActivity implements IRedirectListener {

    /**
     * Key of an int extra with one of the REASON_ codes below; when the extra is absent,
     * REASON_UNKNOWN is used and the reason line is hidden.
     */
    public static final String INTENT_EXTRA_REASON = "INTENT_EXTRA_REASON";
    public static final int REASON_ON_REQUEST = 102;
    /**
     * Key of a boolean extra; it is read only in reboot, to choose the manufacturer-specific
     * initial reboot.
     */
    public static final String INTENT_EXTRA_INITIAL_REBOOT = "INTENT_EXTRA_INITIAL_REBOOT";
    public static final int REASON_SCHEDULED_REBOOT = 101;

    SharedPreferences sharedPreferences;

    TextView extraMessage;
    TextView rebootingIn;
    Button rebootNow;
    ProgressBar progressBar;

    /**
     * Built anew in every onResume, so each return to the screen restarts the full countdown; the
     * button, onPause and redirecting all cancel it.
     */
    CountDownTimer countDownReboot;
    private boolean initialReboot;
    public static final int REASON_CERTIFICATES_INSTALLED = 104;
    public static final int REASON_UNKNOWN = 100;
    public static final int REASON_UPDATE_INSTALLED = 105;
    public static final int REASON_WEB_VIEW_OUT_OF_MEMORY = 103;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_reboot);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Defaults to false when the starting intent does not carry the extra.
        initialReboot = getIntent().getBooleanExtra(INTENT_EXTRA_INITIAL_REBOOT, false);

        //set reason
        extraMessage = (TextView) this.findViewById(R.id.extraMessage);
        int reason = getIntent().getIntExtra(INTENT_EXTRA_REASON, REASON_UNKNOWN);
        
        // Zero means no reason text, which hides the message view below.
        @StringRes
        int reasonString = 0;
        switch (reason){
            case REASON_CERTIFICATES_INSTALLED:
                reasonString = R.string.reboot_reason_certificates_installed;
                break;
            case REASON_SCHEDULED_REBOOT:
                reasonString = R.string.reboot_reason_scheduled_reboot;
                break;
            case REASON_ON_REQUEST:
                reasonString = R.string.reboot_reason_on_request;
                break;
            case REASON_UPDATE_INSTALLED:
                reasonString = R.string.reboot_reason_update_installed;
                break;
            case REASON_WEB_VIEW_OUT_OF_MEMORY:
                reasonString = R.string.reboot_reason_web_view_out_of_memory;
                break;
            // Unknown and unrecognised codes both leave zero, e.g. a reason of 999 hides the line
            // just like 100.
            case REASON_UNKNOWN:
            default:
                reasonString = 0;
                break;
        }

        if(reasonString != 0) {
            // The reboot_reason format receives the chosen reason text as its argument.
            extraMessage.setText(String.format(getString(R.string.reboot_reason), getString(reasonString)));
        }
        else {
            extraMessage.setVisibility(View.GONE);
        }

        rebootingIn = (TextView) this.findViewById(R.id.rebooting_in);

        rebootNow = (Button) this.findViewById(R.id.reboot_now);
        rebootNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first stops onFinish from calling reboot a second time while the
                // two-second delay runs.
                countDownReboot.cancel();
                reboot();
            }
        });

        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Kiosk mode and screen are forced on each time the screen resumes so the countdown is
        // visible while it runs.
        KioskUtils.setKioskMode(this, KioskMode.On);
        SettingsUtils.screenMode(this, ScreenMode.On);

        // CountDownTimer takes milliseconds, so 60000 gives 60 seconds when ContextUtils.inDebug
        // returns true and 30000 gives 30 seconds otherwise.
        int countDownInSeconds = ContextUtils.inDebug(this) ? 60000 : 30000;

        //start countdown to reboot
        countDownReboot = new CountDownTimer(countDownInSeconds, 100) {

            // Runs about every 100 ms; integer division truncates, so 29950 ms shows 29, and the
            // same count both picks the plural form and fills its placeholder.
            public void onTick(long millisUntilFinished) {
                rebootingIn.setText(
                    getResources().getQuantityString(
                            R.plurals.reboot_rebooting_in,
                            (int)(millisUntilFinished / 1000),
                            (int)(millisUntilFinished / 1000)
                    )
                );
            }

            public void onFinish() {
                reboot();
            }
        }.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The countdown is started again in onResume.
        countDownReboot.cancel();
    }

    /**
     * Called through IRedirectListener; cancelling here stops the countdown from rebooting the
     * device when a redirect is reported.
     */
    @Override
    public void redirecting() {
        countDownReboot.cancel();
    }

    public void reboot() {

      // commit writes synchronously, so the last-rebooted timestamp is stored before the delayed
      // restart is posted.
      sharedPreferences.edit()
          .putLong(getString(R.string.shared_preferences_rebooted_last_at), new Date().getTime())
          .commit();

      // reboot after a short delay
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {

          // Runs on the main looper 2000 ms after the timestamp is saved; the cast assumes
          // DeviceWrapper.device is a DevicePhilips whenever the manufacturer check passes.
          if (initialReboot && ManufacturerUtils.isPhilips()) {
            ((DevicePhilips) DeviceWrapper.device).rebootInitial();
          } else {
            MainApplication.getDeviceWrapper().reboot();
          }
        }
      }, 2000);
    }
}
